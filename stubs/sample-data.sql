-- Stand-in sample data for the tenant databases (loaded after login-schema.sql).
-- Third-party apps with basic auth.
MERGE INTO t_open_3rdapps (fid, fnumber, fstatus, fenable, fsyspwd, fpublickey, fwhitelist, fisbasicauth) KEY (fid) VALUES
  (2001, 'erp_sync', 'C', '1', 'syspwd-1', 'pubkey-1', '127.0.0.1', '1'),
  (2002, 'hr_portal', 'C', '1', 'syspwd-2', 'pubkey-2', '', '1');
MERGE INTO t_open_3rdapps_basicauth (fid, fagentuserid, fbasesigncode, fstatus) KEY (fbasesigncode) VALUES
  (2001, 1001, 'sign-erp', '1'),
  (2002, NULL, 'sign-hr', '1');
-- DingTalk apps: dingkey1 is acc1's own app, dingkey2 only has its secret stored.
MERGE INTO t_login_dingtalkapp (fappkey, fappsecret, faccountid) KEY (fappkey) VALUES
  ('dingkey1', 'ddsecret1', 'acc1'),
  ('dingkey2', 'ddsecret2', NULL);
-- Users.
MERGE INTO t_sec_user (fid, fnumber, ftruename, fphone, femail, fopenid, forgid) KEY (fid) VALUES
  (1001, 'zhangsan', '张三', '13800000001', 'zhangsan@example.com', 'open-1001', 100001),
  (1002, 'lisi', '李四', '13800000002', 'lisi@example.com', 'open-1002', 100001),
  (1003, 'wangwu', '王五', '13800000003', 'wangwu@example.com', NULL, 100001),
  (1, 'administrator', '管理员', '13800000000', 'admin@example.com', NULL, 100000);
-- SMS signature per language.
MERGE INTO t_sms_config (fid, fconfig) KEY (fid) VALUES
  (1, '{"signature":"{\"zh_CN\":\"【登录服务】\",\"en_US\":\"[Login Service]\",\"zh_TW\":\"【登錄服務】\"}"}');
-- Password strategies: 1 default (8+ chars, upper, lower, digit; 5 failures lock 30 minutes); 2 for lisi (6+ chars; 3 failures lock until unlocked).
MERGE INTO t_sec_pswstrategy (fid, fminlength, fneedupper, fneedlower, fneeddigit, fneedspecial, fmaxerrors, flockminutes, fisdefault) KEY (fid) VALUES
  (1, 8, '1', '1', '1', '0', 5, 30, '1'),
  (2, 6, '0', '0', '0', '1', 3, 0, '0');
MERGE INTO t_sec_userpswstrategy (fuserid, fstrategyid) KEY (fuserid) VALUES (1002, 2);
-- zhangsan has 2 failed attempts (not locked); lisi reached 3 and is locked.
MERGE INTO t_sec_userlockstate (fuserid, ferrortimes, flocktime) KEY (fuserid) VALUES
  (1001, 2, NULL),
  (1002, 3, TIMESTAMP '2026-01-01 08:00:00');
MERGE INTO t_bas_defaultparam (fkey, fvalue) KEY (fkey) VALUES ('default_pwd', 'Init@2026');
-- Open API URLs: 3 is closed.
MERGE INTO t_open_apiurl (fid, furl, fenable) KEY (fid) VALUES
  (1, '/kapi/open/demo/query', '1'),
  (2, '/kapi/open/demo/save', '1'),
  (3, '/kapi/open/demo/delete', '0');
-- Single sign-on config: app client casapp of third-party account tp1 signs on in mode "0".
MERGE INTO t_sec_ssoauthconfig (fappclientid, fthirdaccountid, ftype, fintegmode, fssoplugin) KEY (fappclientid, fthirdaccountid, ftype) VALUES
  ('casapp', 'tp1', '1', '0', NULL);

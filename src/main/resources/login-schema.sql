-- Tables read by the login module's SQL.

-- Third-party apps and their basic-auth entries (AppsService).
CREATE TABLE IF NOT EXISTS t_open_3rdapps (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(100),
  fstatus CHAR(1),
  fcreatorid BIGINT,
  fmodifierid BIGINT,
  fenable CHAR(1) DEFAULT '1',
  fcreatetime TIMESTAMP,
  fmodifytime TIMESTAMP,
  fmasterid BIGINT,
  fsyspwd VARCHAR(255),
  flastenabletime TIMESTAMP,
  flaststoptime TIMESTAMP,
  fpublickey VARCHAR(2000),
  fwhitelist VARCHAR(2000),
  fisbasicauth CHAR(1) DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS t_open_3rdapps_basicauth (
  fid BIGINT,
  fagentuserid BIGINT,
  fbasesigncode VARCHAR(100),
  fstatus CHAR(1)
);

-- DingTalk apps: the secret stored for each app key; faccountid marks the account's own app (DDUtils).
CREATE TABLE IF NOT EXISTS t_login_dingtalkapp (
  fappkey VARCHAR(100) PRIMARY KEY,
  fappsecret VARCHAR(200),
  faccountid VARCHAR(50)
);

-- Users (LoginUserService): fnumber is the user name.
CREATE TABLE IF NOT EXISTS t_sec_user (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(100),
  ftruename VARCHAR(100),
  fphone VARCHAR(50),
  femail VARCHAR(100),
  fopenid VARCHAR(100),
  forgid BIGINT,
  favatar VARCHAR(255),
  fuid VARCHAR(100),
  fusertype VARCHAR(10)
);

-- SMS configuration: JSON with key "signature" (JSON keyed by language) (SmsService).
CREATE TABLE IF NOT EXISTS t_sms_config (
  fid BIGINT PRIMARY KEY,
  fconfig VARCHAR(2000)
);
-- Password strategies, the strategy of each user (else the default one), and each user's failed attempts and lock time (PswStrategyService).
CREATE TABLE IF NOT EXISTS t_sec_pswstrategy (
  fid BIGINT PRIMARY KEY,
  fminlength INT DEFAULT 0,
  fneedupper CHAR(1) DEFAULT '0',
  fneedlower CHAR(1) DEFAULT '0',
  fneeddigit CHAR(1) DEFAULT '0',
  fneedspecial CHAR(1) DEFAULT '0',
  fmaxerrors INT DEFAULT 0,
  flockminutes INT DEFAULT 0,
  fisdefault CHAR(1) DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS t_sec_userpswstrategy (
  fuserid BIGINT PRIMARY KEY,
  fstrategyid BIGINT
);
CREATE TABLE IF NOT EXISTS t_sec_userlockstate (
  fuserid BIGINT PRIMARY KEY,
  ferrortimes INT DEFAULT 0,
  flocktime TIMESTAMP
);
-- System parameter defaults, e.g. default_pwd (DefaultParameterService).
CREATE TABLE IF NOT EXISTS t_bas_defaultparam (
  fkey VARCHAR(100) PRIMARY KEY,
  fvalue VARCHAR(255)
);
-- Open API URLs guests may call; fenable '1' = open (OpenApiService).
CREATE TABLE IF NOT EXISTS t_open_apiurl (
  fid BIGINT PRIMARY KEY,
  furl VARCHAR(255),
  fenable CHAR(1) DEFAULT '1'
);

-- Single sign-on config per app client and third-party account (ThirdAppService): integration mode ("0" = multi-tenant CAS) and plugin class.
CREATE TABLE IF NOT EXISTS t_sec_ssoauthconfig (
  fappclientid VARCHAR(100),
  fthirdaccountid VARCHAR(100),
  ftype VARCHAR(10),
  fintegmode VARCHAR(10),
  fssoplugin VARCHAR(255),
  PRIMARY KEY (fappclientid, fthirdaccountid, ftype)
);

/*
 * Holds the URL lists that login interceptors let through without a login. There is a fixed common
 * list built once in the static block, a filtered variant returned when management API auth is on,
 * and per-account lists kept in LocalCacheUtils keyed by account ID. A per-account list is loaded
 * from OpenApiService on a cache miss, and addAPIURL and removeAPIURL patch the cached list by
 * resolving a URL from its ID. Cache writes synchronize on accountList, and the filtered list is
 * built lazily under the class lock.
 */
package kd.bos.login.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.MCApiUtil;
import kd.bos.login.user.OpenApiService;

/**
 * <p>
 * 处理访客类的URL规则，供login模块的拦截器在放行(doChain)前调用
 * </p>
 * 
 */
public class GuestURLUtils {

	/**
	 * Acts here only as the monitor for per-account cache updates; no entries are put into this
	 * map in this class.
	 */
	private static Map<String,List<String>> accountList=new HashMap<String,List<String>>();
	
	// 公有云环境路由标识
	private static final List<String> COMMON_API_GUEST_URL_LIST = new ArrayList<>(64);
	
	// 线程安全的列表，避免并发构建URL列表时的同步问题
	private static final List<String> API_GUEST_URL_LIST = new CopyOnWriteArrayList<String>();
	 
	
	static {
		// 以下为公有云时访问连接
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/DataCenterMetaReBuildService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/getlicensebytenantid");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/updateLicensefromEASCloud");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/getDataCenterStatusService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/getEnvUpdateLogService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/getUpgradestateService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/DataSaveGetService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/DataSaveSetService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetDataCenterInfoService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetDbInstanceInfoService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetDbInstanceListService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetTenantInfoService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/UpgradeService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/WebClientFilesSaveService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetWebClientFilesService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetSingleDataCenterInfoService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/getRebuildDataResultService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/getEnvUpdateLogService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetCtripInfo");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/GetUpgradeStatus");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/mc/ReleaseClusterService");

		// 以下为老版本连接
		COMMON_API_GUEST_URL_LIST.add("/tenant/updatelicensefromeascloud");
		COMMON_API_GUEST_URL_LIST.add("/tenant/getlicensebytenantid");
		COMMON_API_GUEST_URL_LIST.add("/datasave/get");
		COMMON_API_GUEST_URL_LIST.add("/datasave/set");
		
		COMMON_API_GUEST_URL_LIST.add("/login/tenantdb");//公有云获取租户所在数据库
		COMMON_API_GUEST_URL_LIST.add("/datacenter/getDbInstanceInfo");
		COMMON_API_GUEST_URL_LIST.add("/datacenter/getSimpleDbInstanceList");
		COMMON_API_GUEST_URL_LIST.add("/login/gettenantbyclustername");
		COMMON_API_GUEST_URL_LIST.add("/environment/update");
		COMMON_API_GUEST_URL_LIST.add("/login/singletenant");
		COMMON_API_GUEST_URL_LIST.add("/login/getctripinfo");
		COMMON_API_GUEST_URL_LIST.add("/environment/getEnvUpdateStatus");
		
		// 日志表格的URL
		COMMON_API_GUEST_URL_LIST.add("/mcLogTable.html");
		COMMON_API_GUEST_URL_LIST.add("/mcLogDetail.html");
		
		// 内测授权码
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/templic/checkPhoneService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/templic/getTemLicInfoService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/templic/saveTemLicInfoService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/templic/temLicLogService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/templic/getMCIDService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/templic/getMCKeyService");
		COMMON_API_GUEST_URL_LIST.add("/kapi/app/templic/createTempLicService");

        COMMON_API_GUEST_URL_LIST.add("/api/login/getUserLanguage.do");
	}
	
	/**
	 * 获取公有云路由
	 * 
	 * @return
	 */
	public static List<String> getCommonAPIURLList() {
		// 环境变量开启认证 或者 系统变量开启认证
		if (MCApiUtil.enableMcAuthLogin() || Boolean.getBoolean("mc_api_auth")) {
			// 公有云版本rest接口专有版不放行
			return getApiGuestUrlList(COMMON_API_GUEST_URL_LIST);
		} else {
			return COMMON_API_GUEST_URL_LIST;
		}
	}

	/**
	 * 根据云帐号获取URL地址信息
	 * @param currentCenter
	 * @return
	 */
	public static List<String> getAPIURLListByAccount(Account currentCenter) {
		// Returns null when currentCenter is null. Otherwise it returns the cached list, or a
		// freshly loaded one when the cache holds nothing or an empty list.
		List<String> returnList = null;
		if(currentCenter != null) {
			Object listObj = LocalCacheUtils.get(currentCenter.getAccountId());
			if(listObj != null) {
				returnList = (List<String>)listObj;
			}
			if(returnList==null || returnList.size()<1) {
				// An empty list from the service is cached as well, so the next call sees size 0
				// and loads it again.
				returnList = OpenApiService.getAllAPIURLList(currentCenter);		
				synchronized(accountList)	{
					LocalCacheUtils.put(currentCenter.getAccountId(), returnList);
				}		
			}
		}
		return returnList;
		}

	/** 
	 * <p>处理新增URL</p>
	 *  @param fid
	 */
	public static void addAPIURL(long fid,Account currentCenter) {
		if(currentCenter != null) {
			// Unlike getAPIURLListByAccount, an empty cached list is kept as is; only a null entry
			// triggers a load.
			List<String> returnList = (List<String>)LocalCacheUtils.get(currentCenter.getAccountId());
			if(returnList==null)
				returnList = OpenApiService.getAllAPIURLList(currentCenter);		

			String url = OpenApiService.getURLByID(fid,currentCenter);
			if(StringUtils.isNotEmpty(url)) {
				if(returnList==null) {
					returnList = new ArrayList<String>();
				}
				// URLs already in the common guest list or already cached for the account are
				// skipped, which keeps the account list free of duplicates; for example, adding
				// /datasave/get changes nothing.
				if(!COMMON_API_GUEST_URL_LIST.contains(url) && !returnList.contains(url)) {
					synchronized(accountList)	{
						// The list is changed in place, then the same list is put back under the
						// account ID.
						returnList.add(url);
						LocalCacheUtils.put(currentCenter.getAccountId(), returnList);
					}
				}			
			}
		}
	}
	 
	/** 
	 * <p>处理删除URL</p>
	 * @param fid
	 */
	public static void removeAPIURL(long fid,Account currentCenter) {
		if(currentCenter != null) {
			List<String> returnList = (List<String>)LocalCacheUtils.get(currentCenter.getAccountId());
			if(returnList==null)
				returnList = OpenApiService.getAllAPIURLList(currentCenter);		

			String url = OpenApiService.getURLByID(fid,currentCenter,false);
			if(StringUtils.isNotEmpty(url)) {
				if(returnList==null) {
					returnList = new ArrayList<String>();
				}
					synchronized(accountList)	{
						// remove(Object) deletes only the first matching entry and does nothing
						// when the URL is absent; the list is stored back either way.
						returnList.remove(url);
						LocalCacheUtils.put(currentCenter.getAccountId(), returnList);
					}
			}
		}
	}
	
	/**
	 * 开启认证时过滤掉管控、内测授权码和日志展现的URL，返回允许匿名访问的URL列表
	 */
	private static synchronized List<String> getApiGuestUrlList(List<String> commonApiGuestUrlList){
		// With the class-level lock, concurrent first callers cannot both see an empty list and
		// add every entry twice.
		if (API_GUEST_URL_LIST.size()<=0) {
			for(String url:COMMON_API_GUEST_URL_LIST) {
				// This is a prefix match. For example, /kapi/app/mc/UpgradeService is dropped,
				// while /login/tenantdb and /datasave/get are kept.
				if (url.startsWith("/kapi/app/templic/") || url.startsWith("/kapi/app/mc/") || url.startsWith("/mcLogTable.html") || url.startsWith("/mcLogDetail.html")) {
					// 内测授权码不允许匿名访问
					// 公有云接口不允许匿名访问
					// 日志展现不允许匿名访问
					continue;
				}else {
					API_GUEST_URL_LIST.add(url);
				}
			}
		}
		return API_GUEST_URL_LIST;
	}

}

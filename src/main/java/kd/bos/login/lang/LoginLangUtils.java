/*
 * Works out the login language from a request and reads or sets the thread's language through
 * Lang; getLoginLanguage gathers the text, and parse maps its first tag to a Lang.
 */
package kd.bos.login.lang;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import kd.bos.lang.Lang;

/**
 * 登录语言：从请求中取得，并保存为当前线程的语言。
 */
public class LoginLangUtils {

	/**
	 * 请求参数 language（或 lang），否则 Accept-Language 头的第一项；都不可识别时为 zh_CN。
	 */
	public static Lang getLoginLanguage(HttpServletRequest request) {
		String text = request.getParameter("language");
		if (text == null || text.isEmpty()) {
			text = request.getParameter("lang");
		}
		if (text == null || text.isEmpty()) {
			text = request.getHeader("Accept-Language");
		}
		Lang lang = parse(text);
		return lang == null ? Lang.zh_CN : lang;
	}

	private static Lang parse(String text) {
		if (text == null) {
			return null;
		}
		// For "zh-TW,zh;q=0.9" the split keeps "zh-TW", which becomes "zh_tw" and is compared with
		// each Lang name in lower case.
		String tag = text.split("[,;]")[0].trim().replace('-', '_').toLowerCase(Locale.ENGLISH);
		for (Lang lang : Lang.values()) {
			if (lang.name().toLowerCase(Locale.ENGLISH).equals(tag)) {
				return lang;
			}
		}
		if (tag.startsWith("en")) {
			return Lang.en_US;
		}
		if (tag.startsWith("zh")) {
			// Reached only when no Lang name matched exactly: "zh_hk" gives zh_TW, while "zh_sg"
			// or plain "zh" gives zh_CN.
			return tag.contains("tw") || tag.contains("hk") || tag.contains("hant") ? Lang.zh_TW : Lang.zh_CN;
		}
		return null;
	}

	public static Lang getLang() {
		return Lang.get();
	}

	public static void setLang(Lang lang) {
		Lang.set(lang);
	}
}

/*
 * Stores a text with its resource id and project, and resolves the translation only when
 * loadKDString runs, so the language current then decides it.
 */
package kd.bos.login.emun;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言文本：原文与资源标识，用时再取当前语言的文本
 */
public class MultiLangEnmu {

	private final String text;
	private final String resourceId;
	private final String project;

	public MultiLangEnmu(String text, String resourceId, String project) {
		this.text = text;
		this.resourceId = resourceId;
		this.project = project;
	}

	public String loadKDString() {
		return ResManager.loadKDString(text, resourceId, project);
	}
}

/*
 * Node for a zTree resource tree, using zTree's id, parentId, isParent, open and nocheck
 * properties.
 */
package com.quavora.manager.service.version;

import lombok.Getter;
import lombok.Setter;

/**
 * 版本资源树（zTree）的节点
 */
@Getter
@Setter
public class FileResourceItem {
	private String id;
	private String parentId;
	private String name;
	private Boolean isParent;
	private Boolean open;
	private Boolean nocheck;
}

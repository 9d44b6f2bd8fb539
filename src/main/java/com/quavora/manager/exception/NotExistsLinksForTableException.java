package com.quavora.manager.exception;

/** 
* 类名称:NotExistsLinksForTableException
*/
public class NotExistsLinksForTableException {
	
}

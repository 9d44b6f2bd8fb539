/*
 * Marker subclass of BaseException with only the implicit no-argument constructor.
 */
package com.quavora.manager.exception;

import com.quavora.z1.core.base.BaseException;

/** 
* 类名称:NotExistsColumnsForTableException
*/
public class NotExistsColumnsForTableException extends BaseException {

	private static final long serialVersionUID = 1L;

}

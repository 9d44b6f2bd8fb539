/*
 * Service for warning records; it adds nothing to the generic BaseService operations.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreWarn;
import com.quavora.z1.core.base.BaseService;

public interface CoreWarnService extends BaseService<CoreWarn> {

}

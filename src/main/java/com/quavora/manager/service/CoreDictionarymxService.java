/*
 * Service for dictionary detail rows that adds removal by dictionary id, a Long total, a
 * tree-shaped list and rows built from a script string.
 */
package com.quavora.manager.service;

import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.z1.core.base.BaseService;

import java.util.List;
import java.util.Map;

/**
 * 字典明细模块 Service
 */
public interface CoreDictionarymxService extends BaseService<CoreDictionarymx> {

    /**
     * Unlike the other members here, it declares no checked exception and returns an int.
     */
    int removeByDictionaryId(String dictionaryId);
    /**
     * 查询字典明细总数
     */
    Long getDictionarymxTotalByDictionaryId(Map<String, Object> params) throws Exception;

    /**
     * 查询字典明细树形
     */
    List<CoreDictionarymx> findListTree(Map<String, Object> params) throws Exception;

    /**
     * 通过数据库查询树形数据
     */
    List<CoreDictionarymx> findScriptData(String scriptString) throws Exception;
}

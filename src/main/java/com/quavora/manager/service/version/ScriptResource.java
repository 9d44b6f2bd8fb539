/*
 * Treats a Groovy file from the update package as a resource and, on update, runs it through the
 * platform's script engine.
 */
package com.quavora.manager.service.version;

import com.google.common.collect.ImmutableMap;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptResource extends VerionResourceBase {
    private static final Logger logger = LoggerFactory.getLogger(ScriptResource.class);

    public ScriptResource(VersionManager versionPack, String resUrl) {
        super(versionPack, resUrl);
        this.jsonKey = VersionResourceType.script.Value();
        filters = ".groovy";
    }

    //更新数据到当前系统
    @Override
    public void update(String descDir) throws Exception {
        // A missing script is first reported as an update message and then stops the update with
        // an exception.
        if (!FileUitls.fileExists(srcFile)) {
            manager.sendUpdateMessage("脚本文件:" + srcFile + "不存在");
            throw new Exception("脚本文件:" + srcFile + "不存在");
        }
        // This directory is only logged: the script runs from srcFile, and descDir is unused.
        String srcScriptsDir=FileUitls.getCanonicalPath(manager.updateTempdir+ FileUitls.SEPARATOR+ VersionResourceType.script.Value());

        logger.info("updateScripts  {}", srcScriptsDir);
        manager.sendUpdateMessage("执行脚本文件:" + srcFile);
        // The immutable map is copied into a HashMap because cxt is added afterwards. The script
        // sees the update temp dir as dir and a new ScriptContext as cxt.
        Map<String, Object> map = new HashMap<>(ImmutableMap.of("dir", manager.updateTempdir));
        ScriptContext scriptContext = new ScriptContext();
        map.put("cxt", scriptContext);
        Context.getInstance().scriptEngineService.evalGroovyScript(new File(srcFile),map);
    }



}

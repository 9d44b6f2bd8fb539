/*
 * Serves the page and JSON endpoints that set up the management platform's database once and
 * report how that set-up is going. The constructor registers two observers with the shared Context
 * message service. Progress strings posted under the init-process message collect in a static
 * deque: start clears it and runs the initialisation, while a client polls getInitProcess to drain
 * it. start and setSysSortValueNotNull check the data source configured for the application
 * through an empty CoreJdbcVo, not the one in the request. testConnect counts attempts in a static
 * counter shared by all requests.
 */
package com.quavora.manager.controller;

import com.quavora.manager.service.CoreTablesService;
import com.quavora.z1.core.base.BaseController;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.common.entity.CoreJdbcVo;
import com.quavora.z1.core.common.service.CoreSystemInitService;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.message.MessageObserver;
import com.quavora.z1.core.message.MessageUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description: 管理平台初始化
 */
@Controller
@RequestMapping("manager/init")
public class CoreSystemInitController extends BaseController {
    @Autowired
    CoreTablesService coreTableService;
    @Autowired
    CoreSystemInitService systemInitService;
    /**
     * Static, so every controller instance and message thread shares one queue; a
     * ConcurrentLinkedDeque lets an observer add while getInitProcess polls at the same time.
     */
    private static Deque<String> mDeque = new ConcurrentLinkedDeque<>();
    /**
     * Collects the strings posted under the sort-update message.
     */
    private static Deque<String> mUpdateSysSortDeque = new ArrayDeque<String>();

    @RequestMapping(value = {"/"}, method = RequestMethod.GET)
    public String main(HttpServletRequest request) {
        return "manager/coreinit/main_init";
    }

    /**
     * Each observer casts the message argument to String, so any other object posted under these
     * message ids makes update throw ClassCastException.
     */
    CoreSystemInitController() {
        Context.getInstance().messageService.regedit(MessageUtil.WM_INIT_PROCESS, new MessageObserver() {
            public void update(Observable o, Object arg) {
                mDeque.add((String) arg);
            }
        });
        Context.getInstance().messageService.regedit(MessageUtil.WM_UPDATE_SYSSORT_PROCESS, new MessageObserver() {
            @Override
            public void update(Observable o, Object msg) {
                mUpdateSysSortDeque.add((String) msg);
            }
        });
    }

    /**
     * synchronized stops two concurrent calls from both passing the initialised check and both
     * running initSystem; after a successful first run, the waiting call sees the system as
     * initialised and gets the error.
     */
    @ResponseBody
    @RequestMapping(value = "/start", method = RequestMethod.POST)
    public synchronized RetVo start(@RequestBody CoreJdbcVo jdbc) throws Exception {
        //检查本系统的数据源（空连接配置即配置文件中的），而非请求中的
        if (systemInitService.isSystemInit(new CoreJdbcVo())) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR,
                    "系统已经初始化，无法再次初始化！", null);
        }
        // Drops messages left over from an earlier attempt, so the poller sees only this run's
        // progress.
        mDeque.clear();
        RetVo retvo = coreTableService.initSystem();
        //初始化完成后，读取配置文件更新.若存在的时候则忽略
        if (systemInitService.isSystemInit(new CoreJdbcVo())) {
            // Runs only when the second check confirms initialisation; after a failed initSystem
            // its RetVo is still returned, but no version is stored.
            String initVersion = systemInitService.getSysInitVerFromConfig();
            coreTableService.setSysInitVersion(initVersion);
        }
        return retvo;
    }

    @ResponseBody
    @RequestMapping(value = "/getconfigs", method = RequestMethod.POST)
    public RetVo getJdbcSetting() throws Exception {
        Map<?, ?> ret = Context.getInstance().config.getConfigs();
        return RetVo.getNewInstance(RetVo.retstate.OK, "", ret);
    }

    @ResponseBody
    @RequestMapping(value = "/getinitprocess", method = RequestMethod.GET)
    public RetVo getInitProcess() throws Exception {
        // Polls until the deque is empty, so each message is returned once and a poll with nothing
        // new returns an empty list.
        List<String> msgs = new ArrayList<>();
        String msg;
        while ((msg = mDeque.poll()) != null) {
            msgs.add(msg);
        }
        return RetVo.getNewInstance(RetVo.retstate.OK, "", msgs);
    }

    /**
     * Nothing here decrements the counter, so it resets only when the class is loaded again, as on
     * a service restart.
     */
    static AtomicInteger tryTimes = new AtomicInteger(0);
    static int MAXT_TRY_TIMES = 5;

    @ResponseBody
    @RequestMapping(value = "/testconnect", method = RequestMethod.POST)
    public RetVo testConnect(@RequestBody CoreJdbcVo jdbc) {
        String password = jdbc.getPassword();
        // Counted before any checks, so successful tests also use up attempts; with the limit of
        // 5, the sixth call gets the error whatever it sends.
        int times = tryTimes.incrementAndGet();
        if (times > MAXT_TRY_TIMES) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR,
                    "测试链接超过最大尝试次数" + MAXT_TRY_TIMES + "次,重启服务可重置尝试次数", null);
        }
        // A blank password with a URL equal to the configured one falls back to the configured
        // password, so the form can test the application's own data source without the password
        // being entered.
        if (StringUtils.isBlank(jdbc.getPassword())
                && StringUtils.equals(jdbc.getUrl(), Context.getInstance().config.getConfigInfo("spring.datasource.url"))) {
            password = Context.getInstance().config.getConfigInfo("spring.datasource.password");
        }

        String ret = systemInitService.testConnect(jdbc.getDriver(), jdbc.getUrl(), jdbc.getUsername(), password);
        // The service reports success as an empty string; any other text is passed back as the
        // error message.
        if ("".equals(ret)) {
            return RetVo.getNewInstance(RetVo.retstate.OK, "", null);
        }
        return RetVo.getNewInstance(RetVo.retstate.ERROR, ret, null);
    }

    @ResponseBody
    @RequestMapping(value = "/checkisinit", method = RequestMethod.GET)
    public RetVo isSystemInit() throws Exception {
        // Built entirely from configuration; the answer is sent as the string "true" or "false" in
        // the message of an OK result.
        String url = Context.getInstance().config.getConfigInfo("spring.datasource.url");
        String username = Context.getInstance().config.getConfigInfo("spring.datasource.username");
        String password = Context.getInstance().config.getConfigInfo("spring.datasource.password");
        String driver = Context.getInstance().config.getConfigInfo("spring.datasource.driver");
        CoreJdbcVo jdbc = new CoreJdbcVo(driver, url, username, password);
        Boolean ret = systemInitService.isSystemInit(jdbc);
        return RetVo.getNewInstance(RetVo.retstate.OK, String.valueOf(ret), null);
    }

    /**
     * desp: 更新所有资源的排序字段值不为空
     */
    public RetVo setSysSortValueNotNull(@RequestBody CoreJdbcVo jdbc) throws Exception {
        // The reverse of start's guard: this update is refused until the system is initialised.
        if (!systemInitService.isSystemInit(new CoreJdbcVo())) {
            return RetVo.getNewInstance(RetVo.retstate.ERROR,
                    "系统未初始化，无法更新系统排序字段值", null);
        }
        coreTableService.modifySysSortValueNotNull();
        return RetVo.getNewInstance(RetVo.retstate.OK, "更新系统排序字段成功", null);
    }
}

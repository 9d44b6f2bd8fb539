/*
 * Stores notifications through CoreTongzxxMapper and pushes pending ones to connected users over
 * server-sent events. addEntity Base64-decodes the text fields and then either fans one
 * notification out to every active user of the caller's current organization (USERID "*"), fans it
 * out to the users matched by the SQL fragment in PARAMS, or inserts it as given. Every insert
 * goes through addOneEntity, which fills RWID if blank, sets LAIYUSERID to the current user and
 * zeroes YID and YIFS. sendTongzxx later selects rows with YIFS 0 and YID 0 for the online user
 * IDs, sends each one as a JSON TongzxxVo, and sets YIFS to 1 through setSendStatus only when the
 * send succeeds. The class is transactional and rolls back on any Exception.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quavora.manager.entity.CoreTongzxx;
import com.quavora.manager.mapper.CoreTongzxxMapper;
import com.quavora.manager.service.CoreTongzxxService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.message.sse.SseEmitterUtil;
import com.quavora.z1.core.script.ScriptContext;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.util.EncrptUtils;
import com.quavora.z1.core.util.SqlExecutor;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 通知管理接口实现
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreTongzxxServiceImpl extends BaseServiceImpl<CoreTongzxx> implements CoreTongzxxService {

    /**
     * Performs the inserts and the pending-notification query; its selectList takes a map holding
     * YIFS, YID and USERIDS.
     */
    @Autowired
	private CoreTongzxxMapper coreTongzxxMapper;
    
    /**
     * Runs the hand-written recipient queries in findAllEntity and findUserIds with a parameter
     * map.
     */
    @Autowired
    SqlExecutor sqlExecutor;
    
    /**
     * HTTP请求对象
     */
    @Autowired
    public HttpServletRequest request;

    /**
     * findOnlineUserIds casts this to DefaultWebSessionManager to reach the active sessions, so
     * any other implementation bound under this name fails there with ClassCastException.
     */
    @Autowired
    @Qualifier("shirosessionmanager")
    private SessionManager sessionManager;
    
    /**
     * 添加 通知信息 信息
     * 通知内容、标题和行为先进行BASE-64解码
	 * 若USERID为<b>*</b>符号，则认为是向当前操作人所在组织机构的所有用户(ISUSED=1)通知消息，此时将符合条件的用户逐个进行通知
     * 否则若PARAMS参数不空，则以PARAMS为约束条件，查找满足条件的用户，逐个进行通知
     * 否则直接向通知表中插入记录
     */
    @Override
    public CoreTongzxx addEntity(CoreTongzxx entity) throws Exception {
    	// Decoding happens before the branching, so each copy made by addEntitys inherits the
    	// already decoded title, content and XINGW.
    	if(entity != null) {
    		entity.setTONGZNR(EncrptUtils.decryptByBase64(entity.getTONGZNR()));
    		entity.setTONGZXXBT(EncrptUtils.decryptByBase64(entity.getTONGZXXBT()));
    		entity.setXINGW(EncrptUtils.decryptByBase64(entity.getXINGW()));
    	}
        // The '*' check comes first, so PARAMS is ignored whenever USERID is '*'; as '*' has no
        // letters, ignoring case changes nothing.
        if ("*".equalsIgnoreCase(entity.getUSERID())) {
            List<String> userIds = this.findAllEntity(entity);
            this.addEntitys(userIds, entity);
        } else if (StringUtils.isNotBlank(entity.getPARAMS())) {
            List<String> userIds = this.findUserIds(entity.getPARAMS());
            this.addEntitys(userIds, entity);
        } else {
            this.addOneEntity(entity);
        }
        // Every branch returns null, so callers never get the inserted entity back.
        return null;
    }
    
    /**
     * The organization comes from the security context's current user, not from the argument; no
     * matching rows gives an empty list, and addEntitys then inserts nothing.
     */
    private List<String> findAllEntity(CoreTongzxx entity) throws Exception{
    	String sql = "SELECT DISTINCT RWID FROM CORE_USER WHERE ORGID=#{ORGID} AND ISUSED=1";
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        Map<String, Object> params = Maps.newHashMap();
        params.put("ORGID", user.getCurrentOrgId());
        List<Map<String, Object>> dsUserIds = sqlExecutor.selectList(sql, params);
        List<String> userIds = Lists.newArrayList();
        for (Map<String, Object> userIdRow : dsUserIds) {
            userIds.add((String) userIdRow.get("RWID"));
        }
        return userIds;
    }
    

    /**
     * Performs one insert per user ID, in list order. RWID is copied from the template, so each
     * copy gets a fresh UUID in addOneEntity only when the template's RWID is blank.
     */
    private void addEntitys(List<String> userIds, CoreTongzxx entity) throws Exception{
        for (String userId : userIds) {
            CoreTongzxx ent = new CoreTongzxx();
            // A fresh object per user is needed because addOneEntity writes RWID onto what it
            // receives; reusing one instance would carry the first generated RWID into every later
            // insert.
            BeanUtils.copyProperties(entity, ent);
            ent.setUSERID(userId);
            this.addOneEntity(ent);
        }
    }

    /**
     * 向通知表中添加一条记录
     * @param entity
     * @throws Exception
     */
    private void addOneEntity(CoreTongzxx entity) throws Exception {
        // The UUID is always generated but used only when RWID is blank, so a caller-supplied RWID
        // is kept.
        String key = UtilServiceImpl.getUUID();
        UserVo user = Context.getInstance().securityService.getCurrentUser();
        if (StringUtils.isBlank(entity.getRWID())) entity.setRWID(key);
        // The sender is always the current user, overwriting any LAIYUSERID sent in; YID and YIFS
        // start at 0, which is what sendTongzxx selects on.
        entity.setLAIYUSERID(user.getId());
        entity.setYID(0);
        entity.setYIFS(0);
        coreTongzxxMapper.insertSelective(entity);
    }
    
    /**
     * 根据条件从用户表查询用户ID
     * @param params
     * @throws JSQLParserException
     */
    private List<String> findUserIds(String params) throws JSQLParserException {
        // The only parameter the query receives is a new ScriptContext under the key cxt.
        Map<String, Object> p = Maps.newHashMap();
        p.put("cxt", new ScriptContext());
        // PARAMS is appended verbatim, so it must begin with a connective; for example, PARAMS "
        // AND ISUSED=1" gives SELECT * FROM CORE_USER WHERE 1=1 AND ISUSED=1.
        String sql = "SELECT * FROM CORE_USER WHERE 1=1 " + params;
        CCJSqlParserManager parserManager = new CCJSqlParserManager();
        // Text that is not valid SQL throws JSQLParserException, and a non-Select statement fails
        // the cast; the statement re-serialized by toString, not the raw string, is what gets
        // executed.
        Select select = (Select) parserManager.parse(new java.io.StringReader(sql));
        List<Map<String, Object>> dsUserIds = sqlExecutor.selectList(select.toString(), p);
        List<String> userIds = Lists.newArrayList();
        for (Map<String, Object> userIdRow : dsUserIds) {
            userIds.add((String) userIdRow.get("RWID"));
        }
        return userIds;
    }


    /**
     * 设置通知已经被阅读
     * @param rwid
     * @throws Exception
     */
    @Override
    public void setReadStatus(String rwid)  throws Exception{
        // The entity carries only RWID and YID=1; every other field is left null for the inherited
        // modify.
        CoreTongzxx entity = new CoreTongzxx();
        entity.setRWID(rwid);
        entity.setYID(1);
        modify(entity);
    }

    /**
     * 设置通知已经正确发送
     * @param rwid
     * @throws Exception
     */
    @Override
    public void setSendStatus(String rwid) throws Exception{
        // sendTongzxx calls this once for each successful push, after which that row no longer
        // matches its YIFS=0 filter.
        CoreTongzxx entity = new CoreTongzxx();
        entity.setRWID(rwid);
        entity.setYIFS(1);
        modify(entity);
    }

	/**
	 * Payload that sendTongzxx serializes with fastjson; time starts at 0 and icon at 1, and
	 * sendTongzxx never changes them or click. equals and hashCode both cover all seven fields.
	 */
	public static class TongzxxVo{
         Integer time=0;
         Integer icon=1;
         String click ;
         String msg ;
         String msgTitle ;
         String msgContext ;
         Integer lx;
         
         public Integer getTime() {
 	        return this.time;
         }
         public Integer getIcon() {
 	        return this.icon;
         }
         public String getClick() {
 	        return this.click;
         }
         public String getMsg() {
 	        return this.msg;
         }
         public String getMsgTitle() {
 	        return this.msgTitle;
         }
         public String getMsgContext() {
 	        return this.msgContext;
         }
         public Integer getLx() {
 	        return this.lx;
         }
         public void setTime(final Integer time) {
 	        this.time = time;
         }
         public void setIcon(final Integer icon) {
 	        this.icon = icon;
         }
         public void setClick(final String click) {
 	        this.click = click;
         }
         public void setMsg(final String msg) {
 	        this.msg = msg;
         }
         public void setMsgTitle(final String msgTitle) {
 	        this.msgTitle = msgTitle;
         }
         public void setMsgContext(final String msgContext) {
 	        this.msgContext = msgContext;
         }
         public void setLx(final Integer lx) {
 	        this.lx = lx;
         }
         @Override
         public boolean equals(final Object o) {
             if (o == this) {
                 return true;
             }
             if (!(o instanceof TongzxxVo)) {
                 return false;
             }
             final TongzxxVo other = (TongzxxVo)o;
             // Asking other as well keeps equals symmetric: a subclass that overrides canEqual is
             // then unequal to a plain TongzxxVo in both directions.
             if (!other.canEqual(this)) {
                 return false;
             }
             final Object this$time = this.getTime();
             final Object other$time = other.getTime();
             if (this$time == null ? other$time != null : !this$time.equals(other$time)) {
                 return false;
             }
             final Object this$icon = this.getIcon();
             final Object other$icon = other.getIcon();
             if (this$icon == null ? other$icon != null : !this$icon.equals(other$icon)) {
                 return false;
             }
             final Object this$click = this.getClick();
             final Object other$click = other.getClick();
             if (this$click == null ? other$click != null : !this$click.equals(other$click)) {
                 return false;
             }
             final Object this$msg = this.getMsg();
             final Object other$msg = other.getMsg();
             if (this$msg == null ? other$msg != null : !this$msg.equals(other$msg)) {
                 return false;
             }
             final Object this$msgTitle = this.getMsgTitle();
             final Object other$msgTitle = other.getMsgTitle();
             if (this$msgTitle == null ? other$msgTitle != null : !this$msgTitle.equals(other$msgTitle)) {
                 return false;
             }
             final Object this$msgContext = this.getMsgContext();
             final Object other$msgContext = other.getMsgContext();
             if (this$msgContext == null ? other$msgContext != null : !this$msgContext.equals(other$msgContext)) {
                 return false;
             }
             final Object this$lx = this.getLx();
             final Object other$lx = other.getLx();
             if (this$lx == null ? other$lx != null : !this$lx.equals(other$lx)) {
                 return false;
             }
             return true;
         }
         protected boolean canEqual(final Object other) {
             return other instanceof TongzxxVo;
         }
         @Override
         public int hashCode() {
             // Folds the same seven fields that equals compares, so equal objects hash alike; each
             // null field contributes 43 and each step multiplies by 59.
             final int PRIME = 59;
             int result = 1;
             final Object $time = this.getTime();
             result = result * PRIME + (($time == null) ? 43 : $time.hashCode());
             final Object $icon = this.getIcon();
             result = result * PRIME + (($icon == null) ? 43 : $icon.hashCode());
             final Object $click = this.getClick();
             result = result * PRIME + (($click == null) ? 43 : $click.hashCode());
             final Object $msg = this.getMsg();
             result = result * PRIME + (($msg == null) ? 43 : $msg.hashCode());
             final Object $msgTitle = this.getMsgTitle();
             result = result * PRIME + (($msgTitle == null) ? 43 : $msgTitle.hashCode());
             final Object $msgContext = this.getMsgContext();
             result = result * PRIME + (($msgContext == null) ? 43 : $msgContext.hashCode());
             final Object $lx = this.getLx();
             result = result * PRIME + (($lx == null) ? 43 : $lx.hashCode());
             return result;
         }
         @Override
         public String toString() {
             return "CoreTongzxxServiceImpl.TongzxxVo(time=" + this.getTime() + ", icon=" + this.getIcon() + ", click=" + this.getClick() + ", msg=" + this.getMsg() + ", msgTitle=" + this.getMsgTitle() + ", msgContext=" + this.getMsgContext() + ", lx=" + this.getLx() + ")";
         }
         
        
     }
     
     
     /**
      * 向在线用户推送未发送且未阅读的通知
      */
    @Override
    public  void sendTongzxx() throws Exception {

         // The query filter is YIFS 0, YID 0 and USERID among the users currently registered with
         // SseEmitterUtil.
         Map<String,Object> map =Maps.newHashMap();
         map.put("YIFS", 0);
         map.put("YID", 0);
         //查询当前登录的所有用户id
         List<String> onlineUsers =SseEmitterUtil.getOnlineUserIds();
        
         map.put("USERIDS", onlineUsers);
         List<CoreTongzxx> entitys =coreTongzxxMapper.selectList(map);
         TongzxxVo tz = null;

         for(CoreTongzxx ent:entitys){
             // Rows without a USERID are skipped and keep YIFS 0, so they are selected again on
             // every call.
             if(StringUtils.isNotEmpty(ent.getUSERID())) {
            	 tz = new TongzxxVo();
	             tz.setMsgContext(ent.getTONGZNR());
	             tz.setMsgTitle(ent.getTONGZXXBT());
	             tz.setLx(ent.getTONGZLX());
	             tz.setMsg(ent.getTONGZXXZ());
	             // TONGZXXZ is passed both as the event argument to sendMessageToUser and as msg
	             // inside the JSON body.
	             boolean ret =SseEmitterUtil.sendMessageToUser(ent.getUSERID(), ent.getTONGZXXZ() , JSON.toJSONString(tz));
	             // A failed send leaves YIFS at 0, so the next call retries that row.
	             // setSendStatus is called on this rather than through the Spring proxy, so it
	             // runs inside this method's transaction.
	             if(ret) {
	                      setSendStatus(ent.getRWID());
	             }
             }
         }
    }

    //查询当前在线用户id
    public List<String> findOnlineUserIds(){
           
    	// Reads user IDs from Shiro's active sessions, not from SseEmitterUtil as sendTongzxx
    	// does. Sessions without a currentUser attribute are skipped, and a user with several
    	// sessions is listed once, in first-seen order; the attribute must hold a UserVo or the
    	// cast fails.
    	Collection<Session> sessions = ((DefaultWebSessionManager) sessionManager).getSessionDAO().getActiveSessions();
        List<String> ret =Lists.newArrayList();
        for(Session session :sessions) {
           UserVo user =  (UserVo) session.getAttribute("currentUser");
           if(user ==null || ret.contains(user.getId())) continue;
           ret.add(user.getId());
        }
        
        return ret;
    }
    
}

/*
 * Sends SMS through the Aliyun SMS API and issues and verifies numeric codes. Every setting comes
 * from rows of the BD_ALIYUN_SMS dictionary, and each send reloads them and builds a new client.
 * For a code-type service, sendSms checks the number and a 60-second resend window, sends a
 * six-digit code and, on success, stores it with its time and a try count in the session and the
 * static smsCache. checkSmsCode reads that cache entry, counts wrong tries and removes it on a
 * match.
 */
package com.quavora.manager.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.manager.service.CoreDictionaryService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.sms.service.SmsService;
import com.quavora.z1.core.sms.vo.SendSmsResVo;
import com.quavora.z1.core.sms.vo.SmsMessage;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CoreAliyunSmsServiceImpl implements SmsService {
	private static final Logger logger = LoggerFactory.getLogger(CoreAliyunSmsServiceImpl.class);

	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	@Autowired
	private CoreDictionaryService coreDictionaryService;

	/** 短信服务配置中的短信类型 */
	private static final String ALIYUN_SMS_SMSCODE = "smsCode";
	private static final String ALIYUN_SMS_NOTICE = "notice";
	public static final String DESC = "阿里云短信服务平台";
	public static final String HELP = "启用阿里云短信服务需在数据字典中配置BD_ALIYUN_SMS相关数据";

	/**
	 * Maps each row's code to its value parsed as a JSON object; the keys read elsewhere are
	 * ALIYUN_BASE_CONFIG, ALIYUN_SMS_SERVICE and SMS_CODE_SEND_LIMIT. Rows sharing a code leave
	 * only the later one, and a null or empty row list throws instead of returning an empty map.
	 */
	public Map<String, Map<String, Object>> getAliyunConfigs() throws Exception {
		List<CoreDictionarymx> dictmxs = coreDictionaryService.findDictionaryMXByCode("BD_ALIYUN_SMS");
		if(null != dictmxs && dictmxs.size()>0){
			Map<String, Map<String, Object>> map = new HashMap<>(1);
			for(CoreDictionarymx dictmx : dictmxs){
				JSONObject value = JSONObject.parseObject(dictmx.getZDZ_ZIDZ());
				map.put(dictmx.getZDZ_BIANH(),value);
				logger.info("阿里云配置：{}",dictmx.getZDZ_BIANH());
			}
			return map;
		} else {
			 logger.error("阿里云短信发送失败：数据字典中未配置BD_ALIYUN_SMS阿里云短信服务");
			throw new Exception("发送失败：数据字典中未配置阿里云短信服务");
		}
	}

	/**
	 * 阿里云短信服务初始化
	 * @return client
	 * @throws Exception
	 */
	public IAcsClient buildAcsClient() throws Exception {
		Map<String,Map<String,Object>> allconfigs = getAliyunConfigs();
		Map<String,Object> configs = allconfigs.get("ALIYUN_BASE_CONFIG");
		if(null != configs && configs.size()>0) {
			IClientProfile profile = DefaultProfile.getProfile((String) configs.get("defaultRegionId"), (String) configs.get("accessKeyId"), (String) configs.get("accessKeySecret"));
			DefaultProfile.addEndpoint((String) configs.get("defaultRegionId"), (String) configs.get("productName"), (String) configs.get("defaultDomain"));

			IAcsClient client = new DefaultAcsClient(profile);
			// Timeouts default to "10000" ms; they are JVM-wide system properties, so they reach
			// every later connection that reads them, and are rewritten on each call.
			String connectTimeout = configs.containsKey("smsConnectTimeout") ? configs.get("smsConnectTimeout").toString(): "10000";
			String readTimeout =configs.containsKey("smsReadTimeout") ? configs.get("smsReadTimeout").toString() : "10000";
			System.setProperty("sun.net.client.defaultConnectTimeout", connectTimeout);
			System.setProperty("sun.net.client.defaultReadTimeout", readTimeout);
			return client;
		}else{
			logger.error("数据字典中未配置ALIYUN_BASE_CONFIG阿里云短信服务基础配置：accessKeyId、accessKeySecret、productName、defaultDomain、defaultRegionId");
			throw new Exception("发送失败：数据字典中未配置阿里云短信服务");
		}
	}

	/**
	 *
	 * @param phone
	 * @param smsType ALIYUN_SMS_SERVICE中配置的短信服务编码，其type为smsCode-验证码短信 notice-普通通知短信
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public SendSmsResVo sendSms(String phone,String smsType, Map<String,Object> params) throws Exception{
		// A bad number yields an error result, while missing or wrong configuration below throws.
		if(!checkPhone(phone)){
			return new SendSmsResVo(RetVo.retstate.ERROR,"请输入正确的手机号");
		}

		Map<String,Map<String,Object>> configs = getAliyunConfigs();
		Map<String,Object> map = configs.get("ALIYUN_SMS_SERVICE");
		// smsType must be a key inside the ALIYUN_SMS_SERVICE entry; its value's type field,
		// compared ignoring case, picks the code or notice path.
		if(null == map || !map.containsKey(smsType)) {
			logger.error("发送失败：数据字典中未配置{}类型的短信服务", smsType);
			throw new Exception("发送失败：未配置"+ smsType + "类型的短信服务");
		}
		JSONObject json = JSONObject.parseObject(JSONObject.toJSONString(map.get(smsType)));
		String type = json.getString("type");
		SendSmsResVo smsResVo = null;
		if(ALIYUN_SMS_SMSCODE.equalsIgnoreCase(type)) {

			// True means a code was saved for this type and phone under 60 seconds ago, so nothing
			// is generated or sent.
			boolean bRet = this.checkSmsCodeLimit(phone, smsType, configs.get("SMS_CODE_SEND_LIMIT"));
			if(bRet) {
				return new SendSmsResVo(RetVo.retstate.ERROR,"操作太频繁，请稍后再试");
			}
			String smsCode = this.generateSmsCode(6);
			logger.info("===================短信验证码已生成 ====================");

			smsResVo = send(phone,json,smsCode);
			if(RetVo.retstate.OK.equals(smsResVo.getState())) {
				// Saved only after an OK reply, so a failed send leaves any earlier code and its
				// time in place.
				this.saveSmsCodeToSession(phone,smsCode,smsType);
			}
		} else if(ALIYUN_SMS_NOTICE.equalsIgnoreCase(type)){
			smsResVo = send(phone,json,null);
		} else {
			logger.error("发送失败：无效短信类型type = {},{} = {}",json.getString(smsType),smsType,json.toJSONString());
			throw new Exception("发送失败:阿里云短信服务配置错误");
		}
		return smsResVo;
	}

	/**
	 * Uses only the first sign name and first template id. With a code, the template parameter is
	 * one field named by varName, else code, e.g. {"code":"482913"}. Only a response code of
	 * exactly "OK" counts as success; anything else, a null response included, becomes an error
	 * carrying the serialised response.
	 */
	private SendSmsResVo send(String phone,JSONObject smsConfig,String smsCode) throws Exception {

		JSONArray signNames = smsConfig.getJSONArray("signNames");
		JSONArray templateIds = smsConfig.getJSONArray("templateIds");
		String templateParam = null;
		if(null != signNames && signNames.size()>0 ) {
			if(null != templateIds && templateIds.size()>0 ) {
				String signName = signNames.getString(0);
				String templateId = templateIds.getString(0);
				if(StringUtils.isNotBlank(smsCode)){
					JSONObject params = new JSONObject();
					if(smsConfig.containsKey("varName")) {
						params.put(smsConfig.getString("varName"), smsCode);
					}else {
						params.put("code", smsCode);
					}
					templateParam = params.toJSONString();
				}
				SendSmsResVo smsResVo = new SendSmsResVo();
				SendSmsResponse smsResponse = send(phone,signName,templateId,templateParam);
				String okState = "OK";
				if(null != smsResponse && null != smsResponse.getCode() && okState.equals(smsResponse.getCode())) {
					smsResVo.setState(RetVo.retstate.OK);
					smsResVo.setMsg("短信发送成功");
				} else {
					String err = String.format("阿里云短信发送失败：ret = %s", JSONObject.toJSONString(smsResponse));
					smsResVo.setState(RetVo.retstate.ERROR);
					smsResVo.setMsg(err);
					logger.warn(err);
				}
				//返回了短信验证码
				smsResVo.setSmsCode(smsCode);
				smsResVo.setObj(smsResponse);

				return smsResVo;
			} else {
				logger.error("发送失败：未配置阿里云短信服务模板id{}",smsConfig.toJSONString());
				throw new Exception("发送失败:阿里云短信服务配置错误");
			}
		} else {
			logger.error("发送失败：未配置阿里云短信服务签名{}",smsConfig.toJSONString());
			throw new Exception("发送失败:阿里云短信服务配置错误");
		}
	}

	/**
	 * A blank templateParam leaves the request's template parameter unset; exceptions from the
	 * client reach the caller.
	 */
	public SendSmsResponse send(String phone, String signName, String templateId, String templateParam) throws Exception {
		IAcsClient acsClient = buildAcsClient();
		SendSmsRequest smsRequest = new SendSmsRequest();
		smsRequest.setMethod(MethodType.POST);
		smsRequest.setPhoneNumbers(phone);
		smsRequest.setSignName(signName);
		smsRequest.setTemplateCode(templateId);
		if(StringUtils.isNotBlank(templateParam)) {
			smsRequest.setTemplateParam(templateParam);
		}
		SendSmsResponse smsResponse = acsClient.getAcsResponse(smsRequest);
		return smsResponse;
	}

	/**
	 * Synchronized, so the read and update of checkCount run under this bean's lock and concurrent
	 * checks do not interleave.
	 */
	public synchronized RetVo checkSmsCode(String phone, String smsCode,String smsType) throws Exception{
		
		if(StringUtils.isBlank(phone) || StringUtils.isBlank(smsCode) ||StringUtils.isBlank(smsType)) {
			logger.info("校验短信验证码错误：无效参数 phone = {}, smsCode = {},smsCodeType = {}",phone,smsCode,smsType);
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码无效", null);
		}
		logger.info("校验短信验证码: phone = {}, smsCode = {},smsCodeType = {}",phone,smsCode,smsType);
		String smsCodeKey = "sms_code_" + smsType + phone;
		Session session = Context.getInstance().securityService.getCurrentSession();
		// The entry is read from the static smsCache, so it is found by type and phone alone, not
		// through this session.
		Map<String,Object> smsCodeMap =  (Map<String, Object>)smsCache.getIfPresent(smsCodeKey);
		if(null== smsCodeMap) {
			logger.info("校验短信验证码错误：session中没有对应的验证码");
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码无效", null);
		}
		String sessionSmsCode = (String)smsCodeMap.get("smsCode");
		Date smsCodeDate = (Date)smsCodeMap.get("date");
		Integer checkCount = (Integer)smsCodeMap.get("checkCount");
		checkCount = null == checkCount ? 0 :checkCount ;


		if(StringUtils.isBlank(sessionSmsCode)||null == smsCodeDate) {
			logger.info("校验短信验证码错误：session中没有对应的验证码有效时间");
			return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码无效", null);
		} else {
			Date now = new Date();
			//15 * 60 * 1000
			int guoqi  = 15  * 60 * 1000;
			int checktoltal = 3;
			// A code is accepted within 900000 ms (15 minutes) of saving and while under 3 wrong
			// tries; once tries 0, 1 and 2 fail the count is 3, and later checks, even with the
			// right code, report expiry.
			if(now.getTime() - smsCodeDate.getTime() <=  guoqi && checkCount < checktoltal) {
				if(!smsCode.equals(sessionSmsCode)) {
					// This map is the object held in smsCache, so the new count shows in the cache
					// too, without resetting its write time.
					smsCodeMap.put("checkCount",checkCount+1);
					session.setAttribute(smsCodeKey, smsCodeMap);
					logger.info("校验短信验证码错误:smsCode1 = {}",smsCode);
					return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码错误", null);
				} else {
					// Removing it from both stores makes each code usable once.
					session.removeAttribute(smsCodeKey);
					smsCache.invalidate(smsCodeKey);
					return RetVo.getNewInstance(RetVo.retstate.OK, "短信验证码正确", null);
				}
			} else {
				logger.info("校验短信验证码错误：短信验证码已过期");
				return RetVo.getNewInstance(RetVo.retstate.ERROR, "短信验证码已过期", null);
			}
		}
	}
	private boolean checkPhone(String phone) {
		if(StringUtils.isBlank(phone)) {
			return false;
		}
		// Eleven digits, first 1 and second 3 to 9: "13812345678" passes, "12812345678" and
		// "1381234567" fail.
		String regex="^(1[3-9])\\d{9}$";
		Pattern p=Pattern.compile(regex);
		Matcher m=p.matcher(phone);
		if(!m.matches()) {
			logger.info("手机号格式不正确，phone = {}",phone);
			return false;
		}
		return true;
	}
	
	/**
	 * 短信验证码发送频率限制校验，同一手机号同一类型的验证码60秒内只发送一次
	 * @param phone
	 * @throws Exception
	 */
	public boolean checkSmsCodeLimit(String phone,String smsType, Map<String,Object> limitConfig) throws Exception {
		logger.info("阿里云短信发送限制：limitConfig = {}", JSONObject.toJSONString(limitConfig));
		Map<String,Object> smsCodeMap =  (Map<String, Object>)smsCache.getIfPresent("sms_code_" + smsType + phone);
		//60 * 1000
		int jiange = 60 * 1000;
		// E.g. a call 45 s after the last save gives 45000 < 60000, so it is limited; at 60 s or
		// more, or with no cache entry, it is not.
		return null != smsCodeMap && new Date().getTime() - ((Date)smsCodeMap.get("date")).getTime() < jiange;
	}
	
	public String generateSmsCode(int smsCodeLen) {
		// Start and end of 0 draw from the full character range and keep only digits, so length 6
		// gives six decimal digits, possibly starting with 0.
		return RandomStringUtils.random(smsCodeLen, 0, 0, false, true, null, SECURE_RANDOM);
	}
	
	private void saveSmsCodeToSession(String phone,String smsCode,String smsType) {
		Session session = Context.getInstance().securityService.getCurrentSession();
		String smsCodeKey =  "sms_code_" + smsType + phone;
		// A new code replaces any earlier one for the same type and phone, resetting its try count
		// and its 60-second and 15-minute clocks.
		Map<String,Object> map = new HashMap<>(3);
		map.put("smsCode", smsCode);
		map.put("checkCount", 0);
		map.put("date", new Date());
		session.setAttribute(smsCodeKey,map);
		smsCache.put(smsCodeKey, map);
	}

	/**
	 * Static, so shared by every session and instance; entries drop 6000 seconds (100 minutes)
	 * after being put, past the 15-minute validity.
	 */
	private static final Cache<String, Object> smsCache = CacheBuilder.newBuilder().expireAfterWrite(6000, TimeUnit.SECONDS).build();

	/**
	 * <b>此方法用于发送短信</b> <br>
	 */
	public RetVo sendSms(List<SmsMessage> messages) throws Exception {
		List<String> retMesgs = Lists.newArrayList();
		for(SmsMessage msg : messages) {
			SendSmsResponse smsResponse = send(msg.getPhone(),msg.getSignName(),msg.getTemplateId(), JSON.toJSONString(msg.getTemplateParam()));
			String okState = "OK";
			if(null != smsResponse && null != smsResponse.getCode() && okState.equals(smsResponse.getCode())) {

			} else {
				retMesgs.add(String.format("阿里云短信发送失败:phone=%s , ret = %s",msg.getPhone(), JSONObject.toJSONString(smsResponse)));
			}
		}
		if(retMesgs.size()==0){
			return RetVo.getNewInstance(RetVo.retstate.OK, null, null);
		} else {
			return RetVo.getNewInstance(RetVo.retstate.ERROR, null, retMesgs);
		}
	}

}

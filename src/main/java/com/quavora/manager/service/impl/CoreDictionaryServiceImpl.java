/*
 * Manages dictionary headers and serves their entries as key/value lists, caching each list in
 * dictionaryCache under the dictionary id. Script dictionaries (ZDMX_LEIX "3") take their entries
 * from CoreDictionarymxService.findScriptData, and other dictionaries take them from mapper
 * queries. Updates and deletes evict the same id key that getDictionary caches under. Deleting a
 * header also deletes its detail rows through the detail service.
 */
package com.quavora.manager.service.impl;

import com.quavora.manager.entity.CoreDictionary;
import com.quavora.manager.entity.CoreDictionarymx;
import com.quavora.manager.mapper.CoreDictionaryMapper;
import com.quavora.manager.service.CoreDictionaryService;
import com.quavora.manager.service.CoreDictionarymxService;
import com.quavora.z1.core.base.BaseKeyValue;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@CacheConfig(cacheNames = "dictionaryCache")
@Transactional(rollbackFor = Exception.class)
@Service
public class CoreDictionaryServiceImpl extends BaseServiceImpl<CoreDictionary> implements CoreDictionaryService{
   @Autowired
   CoreDictionaryMapper coreDictionaryMapper;
   @Autowired
   CoreDictionarymxService coreDictionarymxService;
   /**
    * Map key under which getMenuDictionary passes its fixed id list to selectByCondition.
    */
   public final String KEY_NAME="KEY";
   @Override
   public CoreDictionary  addEntity(CoreDictionary entity) throws Exception{
      // A caller-supplied RWID is kept, and the UUID is used only when RWID is blank. Re-reading
      // after insertSelective makes the returned object the stored row rather than the input.
      String key=UtilServiceImpl.getUUID();
      if (StringUtils.isBlank(entity.getRWID())){
         entity.setRWID(key);
      }
      coreDictionaryMapper.insertSelective(entity);
      entity=coreDictionaryMapper.selectByPrimaryKey(entity.getRWID());
      return entity;
   }
   /**
    * Eviction runs before the update, so the cached list for this RWID is cleared even if the
    * update throws.
    */
   @Override
   @CacheEvict(key = "#entity.getRWID()",beforeInvocation = true)
   public int modify(CoreDictionary entity) throws Exception {
      return super.modify(entity);
   }
   /**
    * Only calls that carry an RWID are cached, and the key is RWID alone, so a later call with the
    * same RWID but other params gets the cached list. A missing header or any type other than "3"
    * falls through to selectByCondition with the full params.
    */
   @Override
   @Cacheable(key = "#params.get('RWID')", condition = "#params.get('RWID') != null")
   @Transactional(propagation = Propagation.REQUIRED)
   public  List<BaseKeyValue> getDictionary(Map<String, Object> params) throws Exception {
      if (params.containsKey("RWID")){
         CoreDictionary coreDictionary=coreDictionaryMapper.selectByPrimaryKey((String) params.get("RWID"));
         if(coreDictionary != null){
            String scriptleix="3";
            if(scriptleix.equals(coreDictionary.getZDMX_LEIX())){//代表是脚本字典
              List<CoreDictionarymx> list= coreDictionarymxService.findScriptData(coreDictionary.getZDMX_GUANLBM());
              return changeCdmxToBkv(list,null);
            }
         }
      }
     return coreDictionaryMapper.selectByCondition(params);
   }

   /**
    * 将CoreDictionarymx 转换成BaseKeyValue 对象。
    */
   private  List<BaseKeyValue> changeCdmxToBkv(List<CoreDictionarymx> list,String key){
      List<BaseKeyValue> returnList=new ArrayList<>();
      for (CoreDictionarymx coreDictionarymx:list) {
         String rwid=coreDictionarymx.getRWID();
         // With a blank key every row is kept; otherwise a row stays only when its RWID is a
         // substring of key, e.g. key "a,b" keeps rows "a" and "b". getDictionary passes null, so
         // it gets no filtering.
         if (StringUtils.isNotBlank(key)&&!key.contains(rwid)){
            continue;
         }
         BaseKeyValue baseKeyValue=new BaseKeyValue();
         // RWID fills both KEY and DCMX_KEY, ZDZ_ZIDZ fills both CODE and ZDZ_ZIDZ, and VALUE
         // takes the name ZDZ_MINGC.
         baseKeyValue.setKEY(rwid);
         baseKeyValue.setCODE(coreDictionarymx.getZDZ_ZIDZ());
         baseKeyValue.setDCMX_KEY(rwid);
         baseKeyValue.setVALUE(coreDictionarymx.getZDZ_MINGC());
         baseKeyValue.setSYS_PARENTID(coreDictionarymx.getSYS_PARENTID());
         baseKeyValue.setSYS_PARENTS(coreDictionarymx.getSYS_PARENTS());
         baseKeyValue.setZDZ_ZIDZ(coreDictionarymx.getZDZ_ZIDZ());
         returnList.add(baseKeyValue);
      }
      return returnList;
   }
   @Override
   @Transactional(propagation = Propagation.REQUIRED)
   public List<CoreDictionarymx> findDictionaryMX(Map<String, Object> params) throws Exception {
      return coreDictionarymxService.findList(params);
   }
   @Override
   @Transactional(propagation = Propagation.REQUIRED)
   public List<CoreDictionarymx>  findDictionaryMXByCode(String zdmxBianh) throws Exception {
      // The script path is taken only when exactly one header has this code and that header is
      // type "3". No match, several matches or another type all go to selectByBm, and nothing here
      // is cached.
      Map<String, Object> params=new HashMap<>(1);
      params.put("ZDMX_BIANH",zdmxBianh);
      List<CoreDictionary> dcList= coreDictionaryMapper.selectList(params);
      if (dcList.size()==1){
         CoreDictionary coreDictionary=dcList.get(0);
         String scriptleix="3";
         if(scriptleix.equals(coreDictionary.getZDMX_LEIX())){
            return coreDictionarymxService.findScriptData(coreDictionary.getZDMX_GUANLBM());
         }
      }
      return   coreDictionaryMapper.selectByBm(zdmxBianh);
   }

   @Override
   @CacheEvict(key = "#id",beforeInvocation = true)
   public int  removeById(String id)  throws Exception{
      // The header is deleted first. The detail delete goes through the injected service, so its
      // eviction of the same id key also runs.
      int count=coreDictionaryMapper.deleteByPrimaryKey(id);
      // The count returned is the number of dictionary rows deleted, not the detail rows.
      coreDictionarymxService.removeByDictionaryId(id);
      return count;
   }
   @Override
   public int removeByIds(List<String> ids) throws Exception {
      // Every id is checked before any delete, so one dictionary that still has details aborts the
      // whole batch with an exception and no row is removed.
      for (String id :ids){
         Map<String,Object> map=new HashMap<>(1);
         map.put("ZDZ_DICTIONARYID",id);
         Long nCount = coreDictionarymxService.getDictionarymxTotalByDictionaryId(map);
         if(null!=nCount&&nCount>0){
            CoreDictionary ent = getEntity(id);
            throw new Exception("字典项【" + ent.getZDMX_MINGC() + "】中包含有字典明细，无法删除");
         }
      }
      int count=0;
      for (String id :ids){
         // Calls removeById through the bean, so its cache eviction runs for each id.
         count+=Context.getInstance().getBean(CoreDictionaryService.class).removeById(id);
      }
      return count;
   }
   @Override
   @Transactional(propagation = Propagation.REQUIRED)
   public  List<BaseKeyValue>  getMenuDictionary() {
      // Returns the headers for three fixed ids, and unlike getDictionary this result is not
      // cached.
      Map<String,Object>   map=new HashMap<>(1);
      List<String> menuList=new ArrayList<>();
      menuList.add("4C5CE7CCD7124C448A82E65B965B36CC");
      menuList.add("D0F4A751E3654AB3A714B8A0309D0BCB");
      menuList.add("EB7113E02DA643D3B800A03ED2D87C09");
      map.put(KEY_NAME,menuList);
      return coreDictionaryMapper.selectByCondition(map);
   }
}

/*
 * Maintains function resources as a tree in which SYS_PARENTS holds the ids from root to node
 * joined by "_" and SYS_ISLEAF marks nodes without children. Adding a node marks its parent
 * non-leaf, removing the last child makes the parent a leaf again, and moving a node rewrites its
 * descendants' paths. After each modify, doRights refreshes page model rights for every menu
 * linked to the function.
 */
package com.quavora.manager.service.impl;

import com.quavora.admin.entity.CoreRes;
import com.quavora.admin.mapper.CoreResMapper;
import com.quavora.admin.service.CoreResService;
import com.quavora.manager.service.CoreFunctionService;
import com.quavora.z1.core.base.BaseServiceImpl;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.util.UtilServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@CacheConfig(cacheNames = "RightResCache")
@Service
@Transactional(rollbackFor = Exception.class)
public class CoreFunctionServiceImpl extends BaseServiceImpl<CoreRes> implements CoreFunctionService {

    @Autowired
    private CoreResMapper coreResMapper;
    @Autowired
    CoreResService coreResService;
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public List<CoreRes> findFunctionList(Map<String, Object> map) {
        // The caller's map is changed in place: orgid is filled only when absent, while limit and
        // page are always overwritten.
        String orgidName="orgid";
        if(!map.containsKey(orgidName)){
            //未传入orgid时使用默认机构
            map.put("orgid","9C876276D8884BFF94DF343E2A4EED7D");
        }
        map.put("limit","10000");
        map.put("page","1");
        return coreResMapper.selectFunction(map);
    }

    @Override
    public RetVo removeByObjs(List<CoreRes> coreresList) throws Exception {
        //判断是否有关联菜单
        for (CoreRes coreRes:coreresList) {
            String parentid=coreRes.getSYS_PARENTID();
            int count=coreResMapper.selectFunLinkMenu(coreRes.getRWID());
            if(count > 0){
                return RetVo.getNewInstance(RetVo.retstate.ERROR,"功能："+coreRes.getOBJNAME()+"已经与菜单关联，不能删除该功能",null);
            }
            List<CoreRes> dataList = coreResMapper.selectByPid(coreRes.getRWID());
            if(dataList.size() > 0){
                return RetVo.getNewInstance(RetVo.retstate.ERROR,"功能："+coreRes.getOBJNAME()+"存在子功能，请先删除子功能",null);
            }
            removeById(coreRes.getRWID());
            //删除完，要处理，自身的父节点问题。
            if (StringUtils.isBlank(parentid)){
                continue;
            }else{
                Map<String,Object> map=new HashMap<>(1);
                map.put("SYS_PARENTID",parentid);
                List<CoreRes> plist=coreResMapper.selectList(map);
                // Runs after the delete, so no row here means the parent has no child left;
                // its leaf flag is set to 1.
                if (plist.size()==0){
                    CoreRes parentCoreRes=new CoreRes();
                    parentCoreRes.setRWID(parentid);
                    parentCoreRes.setSYS_ISLEAF((short)1);
                    // Goes through this class's modify, which also sets the default ORGID and runs
                    // doRights for the parent; with SYS_PARENTID unset, the path branch is
                    // skipped.
                    modify(parentCoreRes);
                }
            }
        }
        return RetVo.getNewInstance(RetVo.retstate.OK,"",null);
    }

    @Override
    @CacheEvict(allEntries=true)
    public CoreRes addEntity(CoreRes coreRes) throws  Exception{
        // A fresh UUID always replaces any RWID the caller set. A child's path is the parent's
        // path plus "_" plus the new id, e.g. "R_A", and the parent is flagged non-leaf before the
        // child is inserted.
        String rwid=UtilServiceImpl.getUUID();
        String parentid=coreRes.getSYS_PARENTID();
        String parensid;
        if (StringUtils.isBlank(parentid)){
            parensid=rwid;
        }else{
           CoreRes pcoreRes= coreResMapper.selectByPrimaryKey(parentid);
           parensid=pcoreRes.getSYS_PARENTS() + "_" + rwid;
           pcoreRes.setSYS_ISLEAF((short)0);
           coreResMapper.updateByPrimaryKeySelective(pcoreRes);
        }
        coreRes.setSYS_PARENTS(parensid);
        coreRes.setSYS_PARENTID(parentid);
        coreRes.setRES_TYPE("A04536DED47F4716B44B18D2CD3A2521");
        coreRes.setRWID(rwid);
        coreRes.setSYS_ISLEAF((short)1);
        coreRes.setSYS_LEV((short)0);
        coreRes.setORGID("9C876276D8884BFF94DF343E2A4EED7D");//公司ID 。
        coreRes.setVISIBILITY((short)1);//可显示。
        // The sort is one above the mapper's maximum, e.g. 7 gives 8.
        int sort = coreResMapper.selectMaxCount();
        sort=sort+1;
        coreRes.setSYS_SORT((double)sort);
        coreResMapper.insertSelective(coreRes);
        return coreRes;
    }

    @Override
    @CacheEvict(allEntries=true)
    public int modify(CoreRes coreRes) throws Exception{
        //固定使用默认机构ID
        coreRes.setORGID("9C876276D8884BFF94DF343E2A4EED7D");
        String rwid=coreRes.getRWID();
        CoreRes oldRes= coreResMapper.selectByPrimaryKey(rwid);
        String parentid=coreRes.getSYS_PARENTID();
        // A null old parent counts as "", and a null incoming parent leaves the parent unchanged.
        // Passing "" for a node whose old parent was set moves it to the root, with a path of only
        // its own id.
        String oldParentid=oldRes.getSYS_PARENTID()==null?"":oldRes.getSYS_PARENTID();
        //获取父节点
        if(parentid != null && !oldParentid.equals(parentid)){
            if(StringUtils.isBlank(parentid)){
                coreRes.setSYS_PARENTS(coreRes.getRWID());
            }else {
                CoreRes pcoreRes = coreResMapper.selectByPrimaryKey(parentid);
                coreRes.setSYS_PARENTS(pcoreRes.getSYS_PARENTS() + "_" + coreRes.getRWID());
            }
            //父节点发生了变化，需要更新所有子节点的父节点。
            Map<String, Object> map = new HashMap<>(1);
            // The search can return the node itself, which is skipped below. findFunctionList also
            // adds the default orgid and the paging values.
            map.put("SYS_PARENTS","%" + coreRes.getRWID() + "%");
            List<CoreRes> coreResList = findFunctionList(map);
            for (CoreRes childRes : coreResList) {
                if (childRes.getRWID().equals(coreRes.getRWID())) {
                    continue;
                }
                String sysParents = childRes.getSYS_PARENTS();
                int position = sysParents.indexOf(coreRes.getRWID());
                if (position < 0) {
                    continue;
                }
                // Everything up to and including the moved id, taken as 32 characters long, is
                // replaced by the node's new path, e.g. with new path "D_B", child path "A_B_C"
                // becomes "D_B_C".
                sysParents = coreRes.getSYS_PARENTS() + sysParents.substring(position + 32, sysParents.length());
                childRes.setSYS_PARENTS(sysParents);
                coreResMapper.updateByPrimaryKeySelective(childRes);
            }
        }
        Short oldisLogin= oldRes.getISLOGIN();
        if (oldisLogin==null){
            oldisLogin=(short)1;
        }
        int ret=coreResMapper.updateByPrimaryKeySelective(coreRes);
        doRights(coreRes);
        return ret;
    }

    /**
     * 更新权限，
     * @param functionEnt
     */
    private  void doRights(CoreRes functionEnt){
        // For each menu tied to this function, rebuilds page model rights from the function's
        // RELE_RES_ID as the model, the menu and the function.
        Map<String, Object> map=new HashMap<>();
        map.put("ORGID","9C876276D8884BFF94DF343E2A4EED7D");
        map.put("RELE_RES_ID",functionEnt.getRWID());
        List<CoreRes> menus=coreResMapper.selectMenu(map);
        for (CoreRes menu:menus) {
            map=new HashMap<>();
            map.put("MODELID",functionEnt.getRELE_RES_ID());
            map.put("MENUID",menu.getRWID());
            map.put("FUNCTIONID",functionEnt.getRWID());
            coreResService.doPageModelRights(map);
        }
    }
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public CoreRes findFunctionOptions(String funcId) {
        return coreResMapper.selectWithOptionsByPrimaryKey(funcId);
    }
}

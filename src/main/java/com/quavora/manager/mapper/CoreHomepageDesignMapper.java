/*
 * Spring repository for CoreHomepageDesign that adds reads keyed by menu id, by OBJCODE and by
 * RWID, a count over OBJCODE and RWID, and an update taking a whole entity.
 */
package com.quavora.manager.mapper;

import com.quavora.manager.entity.CoreHomepageDesign;
import com.quavora.z1.core.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

	/** 
	* 类名称:CoreHomepageDesignMapper
	*/
@Repository
public interface CoreHomepageDesignMapper extends BaseMapper<CoreHomepageDesign>{


    /**
     * 根据menuId查询url
     */
    List<Map<String,Object>> selectUrlByMenuId(@Param("menuId") String menuId);


    public Integer selectCountByObjcode(@Param("OBJCODE")String objcode,@Param("RWID")String rwid);
    
	public List<CoreHomepageDesign> selectHomepageByObjcode(@Param("OBJCODE") String objcode);
	
	public String selectHomepageContentById(@Param("RWID") String rwid);
	
	public int updateHomepageContentBydId(CoreHomepageDesign homepageDesign);
}

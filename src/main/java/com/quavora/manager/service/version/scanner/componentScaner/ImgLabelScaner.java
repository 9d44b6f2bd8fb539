/*
 * Finds every staticUrl value in the raw design text and returns each one that resolves to an
 * existing file as a FileResource. A path is tried under the class path first and then under the
 * upload path. Blank values and paths that exist in neither place are dropped.
 */
package com.quavora.manager.service.version.scanner.componentScaner;

import com.google.common.collect.Lists;
import com.quavora.manager.service.version.FileResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;
import com.quavora.z1.core.util.FileUitls;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** 
 * @ClassName: ImgLabelScaner 
 * @Description: 图片组件扫描器
 *  
 */
public class ImgLabelScaner extends CompnentScanerBase{

	public ImgLabelScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
	}

	/* (non-Javadoc)
	 * @see com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase#doScan()
	 */
	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return this.getPictureResouce();
	}
	private List<VerionResourceBase> getPictureResouce() throws Exception{
		List<VerionResourceBase> ret = Lists.newArrayList();
		// Regex over the raw JSON text rather than JSONPath, so staticUrl properties are found at
		// any depth of the design.
		List<String> imagePaths = getPropgetValue("staticUrl");
		if(imagePaths.size() ==0 ) {
			return ret;
		}
		for(String imageUrl:imagePaths)
		{
			if(StringUtils.isNotBlank(imageUrl)) {
				// The upload path is tried only when the class-path file is missing.
				File file = new File(FileUitls.getClassPath()+imageUrl);
				if(!file.exists()) {
					file = new File(FileUitls.getUploadPath()+imageUrl);
				}
				if(file.exists()) {
					FileResource fr = new FileResource(pageModelScaner.getMenuResource().manager,file.getCanonicalPath());
					ret.add(fr);
				}
			}
		}
		return ret;
	}
}

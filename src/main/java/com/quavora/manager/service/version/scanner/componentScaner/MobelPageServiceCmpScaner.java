package com.quavora.manager.service.version.scanner.componentScaner;

import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;

import java.util.List;

/** 
 * @ClassName: MobelPageServiceCmpScaner 
 * @Description: 对外方法扫描
 *  
 */
public class MobelPageServiceCmpScaner extends CompnentScanerBase{

	public MobelPageServiceCmpScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
	}

	/* (non-Javadoc)
	 * @see com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase#doScan()
	 */
	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		// Every pattern examines only its first call in the model text, so later calls to the same
		// function are not followed. The referenced pages and menus are scanned through
		// pageModelScaner, and the method returns null rather than a list.
		String tmp = null;
		// The lookahead stops at the first ")", so an argument that itself contains a parenthesis
		// is cut short.
		tmp = getFirstParam("openPageByPageModelCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByCode(tmp);
		}
		tmp = getFirstParam("openPageByMenuCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuCode(tmp);
		}
		tmp = getFirstParam("openSPAPageByPageModelCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByCode(tmp);
		}
		tmp = getFirstParam("openSPAPageByPageModelId\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageById(tmp);
		}
		tmp = getFirstParam("openSPAPageByMenuCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuCode(tmp);
		}
		tmp = getFirstParam("openFormPageByCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByCode(tmp);
		}
		tmp = getFirstParam("openFormPageById\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageById(tmp);
		}
		tmp = getFirstParam("openNewUrlPageByCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByCode(tmp);
		}
		tmp = getFirstParam("openNewPageByMenuCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuCode(tmp);
		}
		tmp = getFirstParam("openNewTabPageByMenuCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuCode(tmp);
		}
		tmp = getFirstParam("openNewTabPageByPageCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByCode(tmp);
		}
		tmp = getFirstParam("openNewTopPageByMenuId\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuId(tmp);
		}
		tmp = getFirstParam("openNewTopPageByPageCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByCode(tmp);
		}
		tmp = getFirstParam("openDetailPageByMenuId\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuId(tmp);
		}
		tmp = getFirstParam("openDetailPageByMenuCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuCode(tmp);
		}
		tmp = getFirstParam("renderByMenuCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuCode(tmp);
		}
		tmp = getFirstParam("renderByMenuId\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByMenuId(tmp);
		}
		tmp = getFirstParam("renderByPageId\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageById(tmp);
		}
		tmp = getFirstParam("renderByPageCode\\((.+?)(?=\\))",1);
		if(tmp !=null) {
			this.scanerPageByCode(tmp);
		}
		return null;
	}

}

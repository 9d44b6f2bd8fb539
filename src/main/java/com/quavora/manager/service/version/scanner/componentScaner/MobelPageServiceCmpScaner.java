/*
 * Searches the raw design text for calls to a fixed set of page-opening and render functions, and
 * scans the page or menu each one names. Each call's first argument is read from its first
 * occurrence only, so later calls of the same function are not followed. Calls are dispatched by
 * what the argument names: a page code, a page id, a menu code or a menu id. The scans are queued
 * on the shared scanner and nothing is returned.
 */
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
		String param;
		// Checks run in this order, and an exception from any scan, such as a duplicate code or
		// missing menu id, stops the checks after it.
		param = getFirstParam("openPageByPageModelCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		param = getFirstParam("openPageByMenuCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuCode(param);
		}
		param = getFirstParam("openSPAPageByPageModelCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		param = getFirstParam("openSPAPageByPageModelId\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageById(param);
		}
		param = getFirstParam("openSPAPageByMenuCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuCode(param);
		}
		param = getFirstParam("openFormPageByCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		param = getFirstParam("openFormPageById\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageById(param);
		}
		param = getFirstParam("openNewUrlPageByCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		param = getFirstParam("openNewPageByMenuCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuCode(param);
		}
		param = getFirstParam("openNewTabPageByMenuCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuCode(param);
		}
		param = getFirstParam("openNewTabPageByPageCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		param = getFirstParam("openNewTopPageByMenuId\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuId(param);
		}
		param = getFirstParam("openNewTopPageByPageCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		param = getFirstParam("openDetailPageByMenuId\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuId(param);
		}
		param = getFirstParam("openDetailPageByMenuCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuCode(param);
		}
		param = getFirstParam("renderByMenuCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuCode(param);
		}
		param = getFirstParam("renderByMenuId\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByMenuId(param);
		}
		param = getFirstParam("renderByPageId\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageById(param);
		}
		param = getFirstParam("renderByPageCode\\((.+?)(?=\\))",1);
		if(param !=null) {
			this.scanerPageByCode(param);
		}
		// Results are produced only through the shared scanner's page and menu scans, and callers
		// receive null.
		return null;
	}

}

/*
 * Collects the dependencies of a model-designed page behind a menu. A constructor loads the page
 * design and records this scanner in VersionPackDependMannager.ZLPAGES under the page id. doScan
 * adds the page's table-model rows to the packer. For non-home-page menus it also runs component
 * scanners and adds what they return. The page's JSON "version" picks the scanner set: "1.0" uses
 * the v1 list, any other value the v0 list. scanerPage reuses or creates a scanner for another
 * page and scans it once through the same packer.
 */
package com.quavora.manager.service.version.scanner;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quavora.admin.entity.CoreRes;
import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.MenuPacker;
import com.quavora.manager.service.version.MenuResource;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.VersionPackDependMannager;
import com.quavora.manager.service.version.VersionServiceHelper;
import com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase;
import com.quavora.manager.service.version.scanner.componentScaner.DataExportScaner;
import com.quavora.manager.service.version.scanner.componentScaner.DataImportScaner;
import com.quavora.manager.service.version.scanner.componentScaner.DependenciesScaner;
import com.quavora.manager.service.version.scanner.componentScaner.ImgLabelScaner;
import com.quavora.manager.service.version.scanner.componentScaner.MobelPageServiceCmpScaner;
import com.quavora.manager.service.version.scanner.componentScaner.PageQuote;
import com.quavora.manager.service.version.scanner.componentScaner.ReportScaner;
import com.quavora.manager.service.version.scanner.componentScaner.SqlDataSourceResourceScaner;
import com.quavora.manager.service.version.scanner.componentScaner.WorkFlowScaner;
import com.quavora.manager.service.version.scanner.componentScaner.ZLPageScaner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 分析模型页面。
 *
 */
public class PageModelScaner extends VersionPackResourceDependScanerBase {

	/**
	 * Table id passed to getTableModelData when getPageTableModel loads the page's table models.
	 */
	public static String CORE_MODEL_DESIGN_TABLE_ID = "AF896A18316845CDB81009CE3FC31013";
	public static String CORE_REPORT_TABLE_ID = "E6E12DF261D64EA6A71D52A9F4DE0365";
	/**
	 * Cache of the design JSON, filled lazily by getJsonObject.
	 */
	public JSONObject jsonObject;
	/**
	 * Stays null when there is no related page id; doScan then adds nothing.
	 */
	public CoreModelDesign coreModelDesign = null;
	/**
	 * Set by doScan so that scanerPage can hand the same packer to child page scanners.
	 */
	private MenuPacker packer;

	/**
	 * 组件扫描构造结构
	 */
	public static class ScanerBuilder {
		/**
		 * Component scanners for pages whose version is not "1.0". Their order is the order in
		 * which their dependencies reach the packer.
		 */
		private static List<Class<? extends CompnentScanerBase>> scanerClass0 = Lists.newArrayList(
				ImgLabelScaner.class,
				SqlDataSourceResourceScaner.class,
				WorkFlowScaner.class,
				ReportScaner.class,
				DataImportScaner.class,
				DataExportScaner.class,
				ZLPageScaner.class,
				MobelPageServiceCmpScaner.class,
				PageQuote.class
				);

		/**
		 * Component scanners for version "1.0" pages. This static, mutable list is shared by all
		 * PageModelScaner instances.
		 */
		private static List<Class<? extends CompnentScanerBase>> scanerClass1 = Lists.newArrayList(
				DependenciesScaner.class,
				SqlDataSourceResourceScaner.class,
				MobelPageServiceCmpScaner.class
				);

		/**
		 * 注册扫描器 v1.0
		 * @param scanerClass
		 */
		public static void regeditScaner(Class<? extends CompnentScanerBase> scanerClass) {
			// The contains check keeps each class in the list at most once.
			if (!scanerClass1.contains(scanerClass)) {
				scanerClass1.add(scanerClass);
			}
		}

		/**
		 * 移除扫描器 v1.0
		 * @param scanerClass
		 */
		public static void removeScaner(Class<? extends CompnentScanerBase> scanerClass) {
			// Instances that already built their v1 list keep it, because getCompnentScanersVer1
			// caches the result.
			scanerClass1.remove(scanerClass);
		}

		/**
		 * 获取扫描器 v1.0
		 * @return
		 */
		public static List<Class<? extends CompnentScanerBase>> getScanerClasses(){
			// Returns the live list, so changes made through it alter the registration for every
			// later build.
			return scanerClass1;
		}

		/**
		 * 构建组件扫描器 v1.0
		 * @param pageModelScaner
		 * @return
		 * @throws NoSuchMethodException
		 * @throws SecurityException
		 * @throws InstantiationException
		 * @throws IllegalAccessException
		 * @throws IllegalArgumentException
		 * @throws InvocationTargetException
		 */
		public static List<CompnentScanerBase> build1(PageModelScaner pageModelScaner)
				throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException,
				IllegalArgumentException, InvocationTargetException {
			List<CompnentScanerBase> ret = Lists.newArrayList();
			for(Iterator<Class<? extends CompnentScanerBase>> iterator = scanerClass1.iterator(); iterator.hasNext();) {
				Class<? extends CompnentScanerBase> clazz = iterator.next();
				// getConstructor finds only public constructors, so each component scanner needs a
				// public constructor taking PageModelScaner.
				Constructor<?> constructor = clazz.getConstructor(PageModelScaner.class);
				ret.add((CompnentScanerBase) constructor.newInstance(pageModelScaner));
			}

			return ret;

		}

		/**
		 * 构建组件扫描器 v0
		 * @param pageModelScaner
		 * @return
		 * @throws NoSuchMethodException
		 * @throws SecurityException
		 * @throws InstantiationException
		 * @throws IllegalAccessException
		 * @throws IllegalArgumentException
		 * @throws InvocationTargetException
		 */
		public static List<CompnentScanerBase> build0(PageModelScaner pageModelScaner)
				throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException,
				IllegalArgumentException, InvocationTargetException {
			List<CompnentScanerBase> ret = Lists.newArrayList();
			for(Iterator<Class<? extends CompnentScanerBase>> iterator = scanerClass0.iterator(); iterator.hasNext();) {
				Class<? extends CompnentScanerBase> clazz = iterator.next();
				Constructor<?> constructor = clazz.getConstructor(PageModelScaner.class);
				ret.add((CompnentScanerBase) constructor.newInstance(pageModelScaner));
			}

			return ret;

		}
	}

	private List<CompnentScanerBase> compnentScanersVer1 = Lists.newArrayList();

	@Deprecated
	private List<CompnentScanerBase> compnentScanersVer0 = Lists.newArrayList();

	/**
	 *  获取组件扫描器 v1.0
	 *  @return
	 *  @throws
	 */
	public List<CompnentScanerBase> getCompnentScanersVer1() throws Exception {
		// An empty list counts as not yet built, so if the registry is empty the build runs again
		// on every call and still returns an empty list.
		if (compnentScanersVer1.size() == 0) {
			compnentScanersVer1 = ScanerBuilder.build1(this);
		}
		return compnentScanersVer1;
	}

	/**
	 * 获取组件扫描器 v0
	 * @return
	 * @throws Exception
	 */
	public List<CompnentScanerBase> getCompnentScanersVer0() throws Exception {
		if (compnentScanersVer0.size() == 0) {
			compnentScanersVer0 = ScanerBuilder.build0(this);
		}
		return compnentScanersVer0;
	}

	/**
	 *  模型页面扫描构造函数 v1.0
	 *  @param  verionResource  菜单
	 *  @throws
	 */
	public PageModelScaner(VerionResourceBase verionResource) throws Exception {
		super(verionResource);
		// getMenuResource casts, so this constructor works only with a MenuResource. Registering
		// in ZLPAGES lets scanerPage reuse this scanner instead of creating another.
		CoreRes funcRes = getMenuResource().getFunctionEntity();
		if (funcRes != null && StringUtils.isNotBlank(funcRes.getRELE_RES_ID())) {
			coreModelDesign = VersionServiceHelper.getCoreModelDesignById(funcRes.getRELE_RES_ID());
			VersionPackDependMannager.ZLPAGES.put(funcRes.getRELE_RES_ID(),this);
		}
	}

	/**
	 *  获取当前模型页面版本号 {@link PageModelScaner#getCompnentScanersVer1}
	 *  @return 模型页面版本号
	 *  @throws
	 */
	public String getVersion() throws Exception {
		// A missing design JSON or a missing "version" key both give "". doScan treats "" like any
		// other non-"1.0" value and uses the v0 scanners.
		if(getJsonObject()!=null) {
			String ver = getJsonObject().getString("version");
			if(ver == null) return "";
			return ver;
		}
		return "";
	}

	/**
	 *
	 * @param verionResource
	 * @throws Exception
	 */
	public PageModelScaner(VerionResourceBase verionResource, String pageId) throws Exception {
		super(verionResource);
		// If pageId is blank, coreModelDesign stays null but the scanner is still put in ZLPAGES
		// under that key, so its doScan returns at once.
		if (StringUtils.isNotBlank(pageId)) {
			coreModelDesign = VersionServiceHelper.getCoreModelDesignById(pageId);
		}
		VersionPackDependMannager.ZLPAGES.put(pageId,this);
	}

	/**
	 *  获取菜单资源 v1.0
	 *  @return
	 *  @throws
	 */
	public MenuResource getMenuResource() {
		return (MenuResource) verionResource;
	}

	/**
	 *  执行扫描 v1.0
	 *  @param packer 菜单打包器
	 *  @throws
	 */
	@Override
	public void doScan(MenuPacker packer) throws Exception {
		// The packer is stored before the early return, so scanerPage can use it even when this
		// page has no design.
		this.packer = packer;
		if (coreModelDesign == null) {
			return;
		}
		// When the menu's RES_TYPE matches this fixed id, which is the home-page design case, only
		// the table models are added and no component scanners run.
		if (getMenuResource().getMenuEntity().getRES_TYPE().equalsIgnoreCase("4C5CE7CCD7124C448A82E65B965B36CC")) {
			//首页设计
			packer.addDependenciy(getPageTableModel());
		} else {
				packer.addDependenciy(getPageTableModel());
			// The check ignores case and needs exactly "1.0". "1.1" or "" takes the v0 branch.
			if(getVersion().equalsIgnoreCase("1.0")){
				for (CompnentScanerBase scan : getCompnentScanersVer1()) {
					packer.addDependenciy(scan.doScan());
				}
			}else {
				for (CompnentScanerBase scan : getCompnentScanersVer0()) {
					packer.addDependenciy(scan.doScan());
				}
			}
		}
	}

	/**
	 *  获取使用的表信息 v0 --> {@link PageModelScaner#getVersion()}
	 *  @return
	 *  @throws
	 */
	private List<VerionResourceBase> getPageTableModel() throws Exception {
		List<VerionResourceBase> ret = Lists.newArrayList();
		// doScan calls this only after its own null check, so from there this branch is never
		// reached.
		if (coreModelDesign == null)
			return null;

		// SYS_PARENTS is an underscore-joined id path. For example "A_B_C" becomes [A, B, C], and
		// the condition becomes " RWID in ('A','B','C' ) ".
		ArrayList<String> ids = Lists.newArrayList(coreModelDesign.getSYS_PARENTS().split("_"));

		String condition = getIds(ids, " RWID in (");
		List<CoreTables> tbs = getMenuResource().getTableModelData(CORE_MODEL_DESIGN_TABLE_ID, condition);
		// Finding no rows aborts the whole scan with an exception rather than returning an empty
		// list.
		if (tbs.size() == 0) {
			throw new Exception("无法获取表单模型");
		}
		for (CoreTables t : tbs) {
			ret.add(new TableModelResource(verionResource.manager, t));
		}
		return ret;
	}

	/**
	 *  生成 ids 字符串 v1.0
	 *  @param lst ids 数组
	 *  @param start 字符串开头
	 *  @return idsString
	 *  @throws
	 */
	private String getIds(List<String> lst, String start) {
		// Single quotes inside an id are doubled. The trailing comma is then deleted, so [A, B]
		// gives " RWID in ('A','B' ) ". split always returns at least one element, so the deleted
		// character is a comma.
		StringBuilder stringBuilder = new StringBuilder(start);
		for (String id : lst) {
			stringBuilder.append("'" + StringUtils.replace(id, "'", "''") + "',");
		}
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		stringBuilder.append(" ) ");
		return stringBuilder.toString();
	}

	/**
	 *  扫描页面 v1.0
	 *  组件内部可能使用到了其他页面，caller为当前页面
	 *  @param pageId 页面id
	 *  @throws
	 */
	public void scanerPage(String pageId) throws Exception {
		// An existing scanner is taken from ZLPAGES. Otherwise the new scanner's constructor
		// registers itself there.
		PageModelScaner childScaner = null;
		if (VersionPackDependMannager.ZLPAGES.containsKey(pageId)) {
			 childScaner  = VersionPackDependMannager.ZLPAGES.get(pageId);
		}else {
			 childScaner = new PageModelScaner(verionResource,pageId);
		}
		// A page already marked as scanned is skipped. This stops repeat scans and endless
		// recursion when pages reference each other.
		if(childScaner.hasScanZLPage){
			return;
		}
		if (childScaner != null){
			// Flags the child before scanning it, so it is scanned once however many pages reference it.
			childScaner.hasScanZLPage = true;
			// The child uses this scanner's packer, which is set only in doScan, so this must run
			// after this scanner's doScan has started.
			childScaner.doScan(packer);
		}
	}

	/**
	 * 表示是否已经执行处理过的页面
	 */
	public Boolean hasScanZLPage = false;

	/**
	 *  获取设计的JSON信息。 {@link PageModelScaner#doScan}
	 *  @return JSON信息
	 *  @throws
	 */
	private JSONObject getJsonObject() throws Exception {
		// Loads on first use and needs a non-null coreModelDesign; getVersion runs only after
		// doScan's null check.
		if(jsonObject == null){
			jsonObject = coreModelDesign.getJsonObject();
		}
		return jsonObject;
	}
}

/*
 * Gathers the workflow data that WorkFlow components on the scanned page model need in a version
 * package. Workflow keys and confirm page ids are collected with blanks and repeats dropped. Each
 * confirm page goes to scanerPage, and the keys go to getWorkFlowres. For each key, that method
 * uses the Activiti RepositoryService to find the newest deployment, the model for that deployment
 * and its newest process definition. It then builds filtered CoreTables requests for the
 * definition, deployment, model, byte array and lifecycle tables, and wraps the rows that
 * getTableModelData returns.
 */
package com.quavora.manager.service.version.scanner.componentScaner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quavora.manager.entity.CoreTables;
import com.quavora.manager.service.version.TableModelResource;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.PageModelScaner;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.persistence.entity.ModelEntity;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import com.quavora.z1.core.context.Context;
import com.quavora.z1.core.util.SqlExecutor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WorkFlowScaner extends CompnentScanerBase {

	public WorkFlowScaner(PageModelScaner pageModelScaner) throws Exception {
		super(pageModelScaner);
		
	}

	@Override
	public List<VerionResourceBase> doScan() throws Exception {
		return getWorkFlowResouce();
	}
	
	private List<VerionResourceBase> getWorkFlowResouce() throws Exception
	{
		List<VerionResourceBase> ret = Lists.newArrayList();
		JSONArray workFlows = eval(JSONArray.class,"$.items[xtype='WorkFlow']");
		List<String> workFlowKeys = Lists.newArrayList();
		List<String> confirmPageModelIds = Lists.newArrayList();
		for(Object workFlow:workFlows)
		{
			String workFlowKey = ((JSONObject)workFlow).getString("workFlowKey");
			if(StringUtils.isNotBlank(workFlowKey)&&!workFlowKeys.contains(workFlowKey))
				workFlowKeys.add(workFlowKey);
			
			String confirmPageModelId = ((JSONObject)workFlow).getString("confirmPageModelId");
			if(StringUtils.isNotBlank(confirmPageModelId)&&!confirmPageModelIds.contains(confirmPageModelId))
				confirmPageModelIds.add(confirmPageModelId);
		}
		// Confirm pages are scanned before the workflow tables are collected. Only the workflow
		// tables end up in the returned list.
		for(String confirmPageModelId:confirmPageModelIds) {
			scanerPage(confirmPageModelId);
		}
		ret.addAll(getWorkFlowres( workFlowKeys));
		return ret;
	}
	
	/**
	 * 根据部署id逐个查询act_ge_bytearray的BYTES,查询结果未使用,始终返回null
	 */
	public List<CoreTables> getWorklowStrategy(List<String> deployIdList) {
		SqlExecutor sqlExecutor = Context.getInstance().getBean(SqlExecutor.class);
		for(String deployId:deployIdList) {
			// Single quotes in the id are doubled before it is placed inside the quoted SQL
			// literal.
			sqlExecutor.selectOne(String.format("SELECT BYTES FROM act_ge_bytearray WHERE  DEPLOYMENT_ID_='%s'",String.valueOf(deployId).replace("'", "''")));
		}
		return null;
	}
	public List<VerionResourceBase> getWorkFlowres(List<String> workFlowKeys) throws Exception
	{
		List<VerionResourceBase> ret = Lists.newArrayList();
		// An empty key list returns before any RepositoryService query is made.
		if(workFlowKeys.size()==0)
			return ret;
		//act_re_model 模型表
		//act_ge_bytearray bpmn xml
		//act_re_deployment 部署表 ->act_re_model:MODEL_ID_ ->act_ge_bytearray:DEPLOYMENT_ID_
		//act_re_procdef :流程定义
		//a.KEY_=b.MODEL_KEY and a.VERSION_ =b.MODEL_VERSION
		RepositoryService service  = Context.getInstance().getBean(RepositoryService.class);
		List<String> deployIdList = new ArrayList<String>();
		List<String> modelList = new ArrayList<String>();
		List<String> procmodelList = new ArrayList<String>();
        List<String> editorList = new ArrayList<String>();
		for(String key:workFlowKeys)
		{
			//取部署id 供act_re_model 等表查询
			List<Deployment> deployments = service.createDeploymentQuery().processDefinitionKey(key).orderByDeploymenTime().desc().list();
			if(deployments.size()>0)
			{
				String deployid = deployments.get(0).getId();
				Model model = service.createModelQuery().deploymentId(deployid).latestVersion().singleResult();
				// The process definition id is recorded even when the deployment has no model. The
				// deployment, model and editor source ids are recorded only when a model exists.
				ProcessDefinition pe =  service.createProcessDefinitionQuery().deploymentId(deployid).orderByProcessDefinitionVersion().desc().list().get(0);
				procmodelList.add(pe.getId());
				if(model!=null)
				{
					modelList.add(model.getId());
					deployIdList.add(deployid);
					// Both editor source ids of the model are kept so that its byte array rows are
					// exported along with the deployment's rows.
					editorList.add(((ModelEntity)model).getEditorSourceValueId());
					editorList.add(((ModelEntity)model).getEditorSourceExtraValueId());
				}
			}
		}
		List<CoreTables> tableList  =new ArrayList<CoreTables>();
		//流程定义表
		if(procmodelList.size()>0)
		{
			String proctableid = "353112B5890949C1B30A299A4BA299EC";
			CoreTables procdeftables = new CoreTables();
			procdeftables.setRWID(proctableid);
			// Each table request carries the RWID of a table model and a filter that getIds builds
			// over the ids collected for that table.
			String filter = getIds(procmodelList," ID_ in (");
			procdeftables.setDataFilterCnd(filter);
			tableList.add(procdeftables);
		}
		//部署表
		if(deployIdList.size()>0)
		{
			String deploytableid = "B982C5703DE74EFB873A41A252D4E733";
			CoreTables deploytables = new CoreTables();
			deploytables.setRWID(deploytableid);
			String deployfilter = getIds(deployIdList," ID_ in (");
			deploytables.setDataFilterCnd(deployfilter);
			tableList.add(deploytables);
		}
		//model表
		if(modelList.size()>0)
		{
			String modeltableid = "3AB2463CCCCA407AB2A30D622B7D8BE2";
			CoreTables modeltables = new CoreTables();
			modeltables.setRWID(modeltableid);
			String modelfilter = getIds(modelList," ID_ in (");
			modeltables.setDataFilterCnd(modelfilter);
			tableList.add(modeltables);
		}
		//bpmn xml
		if(deployIdList.size()>0)
		{
			String bytetableid =  "677985DAB7A24B3986485AEDDFFDCB5F";
			CoreTables byteltables = new CoreTables();
			byteltables.setRWID(bytetableid);
			String bytefilter = getIds(deployIdList," DEPLOYMENT_ID_ in (");
			// The byte array filter joins two conditions with OR: rows belonging to the collected
			// deployments, or rows whose ID_ is one of the model editor ids.
			bytefilter +=" or "+getIds(editorList," ID_ in (");
			byteltables.setDataFilterCnd(bytefilter);
			tableList.add(byteltables);
		}
		//生命周期表
		if(workFlowKeys.size()>0)
		{
			String wftableid =  "675E6CC65D5E4F69A39CA1C799E416D1";
			CoreTables wfltables = new CoreTables();
			wfltables.setRWID(wftableid);
			// The lifecycle table is filtered by MODEL_KEY against the workflow keys themselves
			// rather than against ids resolved from the repository.
			String wffilter = getIds(workFlowKeys," MODEL_KEY in (");
			wfltables.setDataFilterCnd(wffilter);
			tableList.add(wfltables);
		}
		List<CoreTables> ts=pageModelScaner.getMenuResource().getTableModelData(tableList);
		for(CoreTables t:ts)
			ret.add(new TableModelResource(pageModelScaner.verionResource.manager,t));
		return ret;
	}

}

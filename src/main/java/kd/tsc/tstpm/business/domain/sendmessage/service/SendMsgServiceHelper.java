/*
 * Singleton helper for message sending: it writes the current user's main-org name and company
 * name into a caller's map and loads a position entity by id. getInstance returns one eagerly
 * created instance, and the private constructor prevents creating any other.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc：发消息帮助类，寻找帮助类中能复用的方法。封装一些供大家使用的方法
 */
public class SendMsgServiceHelper {
	
	public static final String PAGE_TSPR_POSITION = "tspr_position";
	
	private static final Log logger = LogFactory.getLog(SendMsgServiceHelper.class);

	/**
	 * 设置操作人信息变量值
	 */
	public void setOperatorParam(Map<String, Object> paramMap) {
		// 获取操作人信息
		long currUserId = RequestContext.get().getCurrUserId();

		// The current user's main org is the starting point for both the department name and the
		// company lookup.
		long userMainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
		logger.info("SendMsgServiceHelper.setOperatorParam.userMainOrgId:[{}]",userMainOrgId );
		
		// 操作人所在组直属的企业(父)
		Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(userMainOrgId);
		logger.info("SendMsgServiceHelper.setOperatorParam.companyfromOrg:[{}]",companyfromOrg );
		//  操作人主组织
		DynamicObject userMainOrg = BusinessDataServiceHelper.loadSingle(userMainOrgId, "bos_org","name");
		// Falls back to an empty department name when the org entity cannot be loaded.
		String departmentName = Optional.ofNullable(userMainOrg).map(dynamicObject -> dynamicObject.getString("name")).orElseGet(() -> "");

		 String companyName  = "";
		// When no company is found for the org, the root node of org view "01" supplies the
		// company name instead.
		if(companyfromOrg.size() > 0) {
			companyName = (String) companyfromOrg.get("name");
		  }else {
			OrgTreeParam param = new OrgTreeParam();
			param.setOrgViewNumber("01");
			TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
			logger.info("SendMsgServiceHelper.setOperatorParam.rootNode:[{}]",rootNode );
		    companyName = rootNode.getText();
		  }
		logger.info("SendMsgServiceHelper.setOperatorParam.companyName:[{}]",companyName );
		// Overwrites any existing "departmentname" and "companyname" entries in the caller's map.
		paramMap.put("departmentname", departmentName);
		paramMap.put("companyname", companyName);

	}
	/**
	 * 通过岗位id查询出岗位对应的实体
	 */
	public DynamicObject queryPositionById(Long positionId) {
		// Loads from the "tspr_position" entity through the HR base helper.
		HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(PAGE_TSPR_POSITION);
		return positionHelper.loadSingle(positionId);
	}

	/** 只能从本类获取SendMsgServiceHelper对象 */
	private SendMsgServiceHelper() {
		
	}

	/** 本类的类变量，仅限本类所访问 */
	private static SendMsgServiceHelper sendMsgServiceHelper = new SendMsgServiceHelper();

	public static SendMsgServiceHelper getInstance() {
		return sendMsgServiceHelper;
	}
	

}

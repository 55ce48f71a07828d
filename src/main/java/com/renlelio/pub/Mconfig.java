/*
 * Holds app-wide constants: integer codes from 0xFF01 to 0xFF31, a preference key, and the server
 * endpoint URLs. Every URL is a relative path appended to HOSTNAME, which is HOSTNAME2 plus a
 * slash, so all requests share one host. These static final ints and Strings are built only from
 * literals, which makes them compile-time constants that Java copies into each class using them.
 * Changing a value therefore needs those classes recompiled as well.
 */
package com.renlelio.pub;

public class Mconfig {
	//系统配置
	public static final int MYFRAGMENT_ACCOUNT = 0xFF21;
	/**
	 * The integer codes are all different from one another, so a handler that checks several of
	 * them can tell them apart. A new code needs an unused value in this range.
	 */
	public static final int MULTIPHOTO_MONEY = 0xFF22;
	public static final int MULTIPHOTO_SERVICE = 0xFF23;
	public static final int MULTIPHOTO_FINISH_TASK = 0xFF24;
	
	
	//设置->账户
	public static final int ACCOUNT_CITY = 0xFF12;	
	public static final int ACCOUNT_ACCOUNTNICKNAMEEDIT = 0xFF13;

	// 银行卡->被添加的银行卡
	public static final int CASHAPPLYBANKCARD_CASHAPPLYBANKLIST = 0xFF14;

	// 我的招工->信息
	public static final int MONEY_MONEYPERSONINFOR = 0xFF15;
	// 我的招工->地图
	public static final int MONEY_MAP = 0xFF19;
	// 我的招工->评价
	public static final int MYMONEYDETAIL_EVALUATION = 0xFF17;
	// 我的订单->取消订单
	public static final int MYORDERDETAIL_ORDERCANCEL = 0xFF18;
	// 我的送货->地图
	public static final int SERVICE_MAP = 0xFF16;
	// 我的送货->评价
	public static final int MYSERVICEDETAIL_EVALUATION = 0xFF20;

	// 发起打赏成功
	public static final int RESULT_OK = 0xFF28;

	/**
	 * These are three distinct consecutive codes, 0xFF25 to 0xFF27. They are separate from
	 * HOMEFRAGMENT_CITY (0xFF01) and CITYSEARCH_CITY (0xFF02), even though all of them carry CITY
	 * in the name.
	 */
	public static final int CITY_HOME = 0xFF25;
	public static final int CITY_TRIP = 0xFF26;
	public static final int CITY_USERINFO = 0xFF27;

	// 切换城市
	public static final int HOMEFRAGMENT_CITY = 0xFF01;
	public static final int CITYSEARCH_CITY = 0xFF02;
	
	//登录
	public static final int LOGIN_MAINACTIVITY=0xFF11;
	
	public static final int APPLYCOMMON_APPLYCOMMONPIC = 0xFF29;
	public static final int APPLYSKILL_APPLYSKILLPIC = 0xFF30;
	public static final int APPLY=0xFF31;
	
	/**
	 * This is a plain key string, not a URL, so it is not built from HOSTNAME.
	 */
	public static final String FIRST_LOGIN="first_login";

    /**
     * The base address has no trailing slash. HOSTNAME adds the one slash, and every path below
     * starts without one, so a change here must keep exactly one slash between host and path.
     */
    public static final String HOSTNAME2 = "https://api.service.example";
	/**
	 * Example: BANNER_LIST becomes HOSTNAME2 followed by /home/banner_list/1.
	 */
	public static final String HOSTNAME = HOSTNAME2+"/";
	
	
	
		//推荐模块
    public static final String BANNER_LIST = HOSTNAME+"home/banner_list/1";//首页banner列表
	public static final String BANNER_CONTENT = HOSTNAME+"home/banner_content";//首页Banner的内容
	public static final String HOT_CITY = HOSTNAME+"home/hot_city";//热门城市
	public static final String SEARCH_CITY = HOSTNAME+"home/search_city";//搜索城市
	public static final String PAY_LIST = HOSTNAME+"pay/pay_list";//打赏列表
	public static final String SERVICE_LIST = HOSTNAME+"service/service_list";//送货列表
	/**
	 * This is the same path as BANNER_LIST except for the final segment, which is 0 here and 1
	 * there.
	 */
	public static final String WELCOME_BANNER = HOSTNAME+"home/banner_list/0";//欢迎界面banner
	public static final String USER_SM = HOSTNAME+"my/user_sm";//真名校验	
	/**
	 * RE_SERVICE_LIST and RE_PAY_LIST sit under recommend/, while SERVICE_LIST and PAY_LIST sit
	 * under service/ and pay/. The matching comments do not mean they are the same endpoint.
	 */
	public static final String RE_SERVICE_LIST = HOSTNAME+"recommend/re_service_list";//送货列表
	public static final String RE_PAY_LIST = HOSTNAME+"recommend/re_pay_list";//打赏列表
		
	//我的模块
	//修改头像
	public static final String EDIT_HEAD = HOSTNAME+"my/edit_head";
	//获得用户信息
	public static final String GET_USER = HOSTNAME+"my/get_user"; 
	//发送验证码
	public static final String REGISTER_SENDCODE = HOSTNAME+"sendnote/sendcode";
	//用户登录
	public static final String LOGINURL = HOSTNAME+"my/login";
	//用户注册
	public static final String REGISTERURL = HOSTNAME+"my/reg";	
	//申请技能支牌
	public static final String APPLY_SKILL=HOSTNAME+"apply/apply_skill";
	
	//申请支牌接口
	//申请常工支牌
	public static final String APPLY_COMMON=HOSTNAME+"apply/apply_common";		
	//申请企业支牌
	public static final String APPLY_COMPANY=HOSTNAME+"apply/apply_company";	
	//银行列表
	public static final String BANK_LIST = HOSTNAME+"cash/bank_list";
	//更新用户信息
	public static final String UPDATE_USER = HOSTNAME+"my/update_user";	
	//重置密码
	public static final String RESET_PASSWORD = HOSTNAME+"my/reset_password";
	//忘记密码
	public static final String FORGET_PASSWORD = HOSTNAME+"my/forget_password";	
	//信息列表
	public static final String INFO_LIST = HOSTNAME+"my/info_list";
	//阅读消息
	public static final String READ_INFO = HOSTNAME+"my/read_info";
	//客服电话
	public static final String HOT_LINE = HOSTNAME+"my/su";	
	//关于我们
	public static final String ABOUT_US = HOSTNAME+"my/about_us";	
	//意见反馈
	public static final String FEEDBACK = HOSTNAME+"my/feedback";	
	//服务协议
	public static final String SERVICE_AGREEMENT = HOSTNAME+"my/service_agreement";	
	//资金托管协议
	public static final String MONEY_AGREEMENT = HOSTNAME+"my/money_agreement";	
	//分享页面信息
	public static final String SHARE_URL = HOSTNAME+"my/share";
	
	//支付模块
		//我的招工订单
		public static final String MY_PAY_LIST = HOSTNAME+"pay/my_pay_list";
		//我的招工领牌
		public static final String MY_RE_PAY_LIST = HOSTNAME+"pay/my_re_pay_list";
		//我的招工订单详情
		public static final String MY_PAY_DETAIL = HOSTNAME+"pay/my_pay_detail";
		//我的招工领牌详情
		public static final String MY_RE_PAY_DETAIL = HOSTNAME+"pay/my_re_pay_detail";
		//发起打赏
	    public static final String ADD_PAY = HOSTNAME+"pay/add_pay";
	    //取消订单
	    public static final String CANCEL_ORDER = HOSTNAME+"order/cancel_order";
	    //用户信息
	    public static final String GET_USER_INFO = HOSTNAME+"pay/get_user_info";
		
	//送货模块
	    //我的送货订单
		public static final String MY_SERVICE_LIST = HOSTNAME+"service/my_service_list";
		//我的送货领牌
		public static final String MY_RE_SERVICE_LIST = HOSTNAME+"service/my_re_service_list";
		//我的送货订单详情
		public static final String MY_SERVICE_DETAIL = HOSTNAME+"service/my_service_detail";
		//我的送货领牌详情
		public static final String MY_RE_SERVICE_DETAIL = HOSTNAME+"service/my_re_service_detail";
		//发起送货
	    public static final String ADD_SERVICE = HOSTNAME+"service/add_service";
	    //用户信息
	    public static final String GET_USER_INFO2 = HOSTNAME+"service/get_user_info";
	    //支牌日志
	    public static final String CASH_LIST = HOSTNAME+"cash/cash_list";
	    //申请提现
	    public static final String APPLY_CASH = HOSTNAME+"cash/apply_cash";
	    
	    
	    //拼车行程
	    public static final String MY_TRIP = HOSTNAME+"trip/my_trip";
	    /**
	     * ADD_TRIP and DEL_TRIP use the same trip/ prefix as MY_TRIP and differ only in the action
	     * segment.
	     */
	    public static final String ADD_TRIP = HOSTNAME+"trip/add_trip";
	    public static final String DEL_TRIP = HOSTNAME+"trip/del_trip";
	    
	    
	    //订单管理
	    //接受订单
	    public static final String RECEIVE_ORDER = HOSTNAME+"order/receive_order";
	    //同意取消订单
	    public static final String AGREE_CANCEL = HOSTNAME+"order/agree_cancel";
	    //订单步骤
	    public static final String ORDER_STEP = HOSTNAME+"order/order_step";
	    //上传订单图片
	    public static final String ORDER_IMG = HOSTNAME+"order/order_img";
	    //确定订单
	    public static final String CONFIRM_ORDER = HOSTNAME+"order/confirm_order";
	    //完成打赏任务
	    public static final String FINISH_TASK = HOSTNAME+"order/finish_task";
	    //评价用户
	    public static final String EVA_USER = HOSTNAME+"order/eva_user";
		
	    
	    
}

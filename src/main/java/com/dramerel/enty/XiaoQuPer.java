/*
 * Holds only public static final String constants, one per piece of user, community, seller and
 * shopping data named in their comments, so other code can refer to each key string by a shared
 * name. The class has no methods and no state. These are compile-time constants, so each value is
 * copied into every class that uses it when that class is compiled. A changed value therefore
 * takes effect only in classes compiled again.
 */
package com.dramerel.enty;

public class XiaoQuPer {
    public static final String USERTYPE = "xiaoqutype";// 用户身份

    public static final String USERLOGO = "xiaoquuserlogo";// 头像地址

    public static final String USERNAME = "xiaoquusername";// 用户名

    public static final String USERPHONENO = "xiaoqudianhua";// 电话号码

    public static final String USERAGE = "xiaoquuserage";// 年龄

    public static final String USERSEX = "xiaoquusersex";// 性别

    public static final String USER_JOP = "xiaoqujob";// 职业

    public static final String USER_CADDRESS = "xiaoqucaddress";

    public static final String USERVILLAGEMSG = "xiaoquuservillagemsg";// 小区名字

    public static final String USERVILLAGEID = "xiaoquuservillageid";// 小区ID

    public static final String XIAOQUISFRIST = "xiaoquisfrist";// 是否第一次进入

    public static final String USER_HASXIAOQU_TYPE = "userhasxiaoquxiaoqulogintype";

    public static final String USER_LOGIN_TYPE = "xiaoqulogintype";// 登录类型

    public static final String USER_XIAOQU_LOUPAI = "xiaoxiaoquloupai";// 楼牌

    public static final String USERADDRESS = "useraddress";// 地址

    public static final String USERFANGWUZUSHOU = "userfangwuzushou";// 房屋租售

    public static final String USERSHANGJIAHUIZHONG = "usershangjiahuizhong";// 商家经营范围

    public static final String USERSELLERPARSSWORD = "xiaoquusersellerpassword";// 商家验证码

    public static final String SHOPPINGCOUNT = "shoppingconunt";// 值买货的次数

    public static final String USERID = "xiaoquuserid";// 当前用户的id

    public static final String MY_XIAOQU = "myxiaoqu";// 我的小区

    public static final String MY_XIAOQU_ID = "myxiaoquid";// 我的小区ID

    public static final String NOW_XIAOQU = "nowxiaoqu";// 当前小区

    public static final String XIAOQU_PUSH_UD = "xiaoqupushid";// 小区的Push
    public static final String USER_INTER="xiaoquuserinter";//用户兴趣
    public static final String USER_GERENSUOMING="xiaoqugerensuom";//个人说明
    public static final String USER_LIKE="xiaoqulike";//我的爱好
    public static final String USER_QINGGAN="xiaoquqinggan";//情感状态
    public static final String USER_IMGLIST="xiaoqugerenimglist";//img1 地址
    /**
     * The value is USER_IMGLIST's value with "2" appended, so the two image entries use separate
     * keys.
     */
    public static final String USER_IMGLIST2="xiaoqugerenimglist2";//img2 地址

    public static final String XIAOQUZHU_ID = "xiaoquzhu_id";// 小区主ID
    public static final String XIAOQUZHU_ISLOGIN = "xiaoquzhu_islogin";// 是否登录
    public static final String GOUWU_YIJILANMU = "xiaoqugaowuyiji";//购物一级栏目
    public static final String GOUWU_ERJILANMU = "xiaoqugaowuerji";//购物二级栏目
    /**
     * The value is GOUWU_ERJILANMU's value with "sa" appended, which ties this count key to that
     * column key.
     */
    public static final String GOUWU_ERJILANMU_SA = "xiaoqugaowuerjisa";//购物二级栏目 数量
}

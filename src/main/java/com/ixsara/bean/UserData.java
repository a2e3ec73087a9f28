package com.ixsara.bean;

/**
 * Static fields, so one user per process. Scores are held as strings.
 */
public class UserData {

	/*** 用户ID */
	public static String userid;
	/*** 当前积分 */
	public static String currentscore;
	/*** 总积分 */
	public static String totalscore;
	/*** 用户名 */
	public static String username;
	/*** 用户头像 */
	public static String usericon;
	/*** 用户电话 */
	public static String userphone;
	/*** 昵称 */
	public static String nickname;
	/*** 性别 */
	public static String gender;
	/*** 地区 */
	public static String livearea;
	/*** 生日 */
	public static String birthday;
}

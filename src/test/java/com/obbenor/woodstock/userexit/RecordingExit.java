/*
 * Serves as one test implementation for three login exit points and one logout exit point, and
 * through install as the configuration that wires it into them. Each callback takes the user id
 * from the dataBean entry of its input map and adds one entry to the static CALLS list, which
 * every instance and thread shares. Only preAuthenticate can change an outcome; the other
 * callbacks always vote true. install derives a file name from the configured stores location and
 * writes a Spring beans document there naming this class for every exit point.
 */
package com.obbenor.woodstock.userexit;

import com.obbenor.woodstock.userexit.services.userlogin.UserLoginDataBean;
import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateFail;
import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_postAuthenticateSuccess;
import com.obbenor.woodstock.userexit.services.userlogin.interfaces.IUserLoginUserExit_preAuthenticate;
import com.obbenor.woodstock.userexit.services.userlogout.UserLogoutDataBean;
import com.obbenor.woodstock.userexit.services.userlogout.interfaces.IUserLogoutUserExit_beforeSessionDestroyed;
import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A user exit for the tests: records each call as "point user"; vetoes the login of user
 * "blocked". install() writes the Test file of the instance's user exit stores that runs it at
 * every login and logout exit point; it must run before SecurityManager is first used.
 */
public class RecordingExit implements IUserLoginUserExit_preAuthenticate, IUserLoginUserExit_postAuthenticateSuccess, IUserLoginUserExit_postAuthenticateFail,
		IUserLogoutUserExit_beforeSessionDestroyed {

	/**
	 * A copy-on-write list lets exits that run on server threads append while a test thread reads
	 * or iterates; nothing in this class clears it.
	 */
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	/**
	 * The input map must hold a UserLoginDataBean under dataBean, or getUserID fails with
	 * NullPointerException; comparing through the literal means a null user id is let through.
	 */
	public boolean preAuthenticate(Map<String, Object> in, Map<String, Object> out) throws Exception {
		String u = ((UserLoginDataBean) in.get("dataBean")).getUserID();
		CALLS.add("pre " + u);
		return !"blocked".equals(u);
	}

	/**
	 * Always true, so recording a success never changes the login's result.
	 */
	public boolean postAuthenticateSuccess(Map<String, Object> in, Map<String, Object> out) throws Exception {
		CALLS.add("success " + ((UserLoginDataBean) in.get("dataBean")).getUserID());
		return true;
	}

	public boolean postAuthenticateFail(Map<String, Object> in, Map<String, Object> out) throws Exception {
		CALLS.add("fail " + ((UserLoginDataBean) in.get("dataBean")).getUserID());
		return true;
	}

	/**
	 * Logout passes a UserLogoutDataBean, a different type from the login bean, under the same
	 * dataBean key.
	 */
	public boolean beforeSessionDestroyed(Map<String, Object> in, Map<String, Object> out) throws Exception {
		CALLS.add("logout " + ((UserLogoutDataBean) in.get("dataBean")).getUserID());
		return true;
	}

	/**
	 * Builds one map entry. The key is the interface's full name under
	 * services.<store>.interfaces, and the value is a bean of services.<store>.<cls> with this
	 * class as its only implementation and empty general parameters. For example, store userlogin
	 * with class UserLoginUserExit gives the bean class
	 * com.obbenor.woodstock.userexit.services.userlogin.UserLoginUserExit.
	 */
	private static String exit(String store, String iface, String cls) {
		return "<entry key=\"com.obbenor.woodstock.userexit.services." + store + ".interfaces." + iface + "\"><bean class=\"com.obbenor.woodstock.userexit.services." + store + "." + cls
				+ "\"><property name=\"implementations\"><list><value>" + RecordingExit.class.getName() + "</value></list></property><property name=\"generalParameters\"><props/></property></bean></entry>\n";
	}

	public static File install() throws Exception {
		File base = new File(Manager.getProperty("userexit", "userexit.storesfilelocation", true));
		// The new file sits beside the configured one and takes its name with a Test prefix; for
		// example, stores.xml beside it becomes Teststores.xml.
		File test = new File(base.getParentFile(), "Test" + base.getName());
		// Two store beans: the login store maps three exit points and the logout store maps one.
		String xml = "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">\n"
				+ "<bean id=\"UserLoginUserExitStore\" class=\"com.obbenor.woodstock.userexit.services.userlogin.UserLoginUserExitStore\"><property name=\"userExits\"><map>\n"
				+ exit("userlogin", "IUserLoginUserExit_preAuthenticate", "UserLoginUserExit") + exit("userlogin", "IUserLoginUserExit_postAuthenticateSuccess", "UserLoginUserExit")
				+ exit("userlogin", "IUserLoginUserExit_postAuthenticateFail", "UserLoginUserExit") + "</map></property></bean>\n"
				+ "<bean id=\"UserLogoutUserExitStore\" class=\"com.obbenor.woodstock.userexit.services.userlogout.UserLogoutUserExitStore\"><property name=\"userExits\"><map>\n"
				+ exit("userlogout", "IUserLogoutUserExit_beforeSessionDestroyed", "UserLogoutUserExit") + "</map></property></bean>\n</beans>\n";
		// Files.write replaces any content already at that path, so each install starts from this
		// text alone.
		Files.write(test.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// The file is removed when the JVM ends, so one run's file is not left for the next run.
		test.deleteOnExit();
		return test;
	}
}

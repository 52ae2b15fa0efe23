/*
 * Each check returns a Chinese error message when its input is null or empty, and null when the
 * input is accepted.
 */
package seldetro.byhhandroid.utils;

public class InputValidator {

	public static String checkAccountInput(String account) {
		if ((account == null || account.equals("")))
			return "账号不能为空";
		return null;
	}

	public static String checkPasswordInput(String password) {
		if (password == null || password.equals(""))
			return "密码不能为空";
		return null;
	}
}

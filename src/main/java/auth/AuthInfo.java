/*
 * Plain holder of five strings, filled by setters and read by getters. Nothing is checked or
 * converted, so a field that was never set reads as null.
 */
package auth;

/** The activation service's answer, as Enter reads it. */
public class AuthInfo {
	private String status, msg, check, a, al;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getAl() {
		return al;
	}

	public void setAl(String al) {
		this.al = al;
	}
}

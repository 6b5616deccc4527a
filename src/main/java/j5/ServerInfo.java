/*
 * Plain string holder for a server answer, filled field by field through setters. hash has no
 * getter and ip has no setter, so what callers read is only what was set.
 */
package j5;

/** The catalogue server's answer. Its ip is read but never set. */
public class ServerInfo {
	private String update, link, hash, sk, si, sh, ip;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public String getSi() {
		return si;
	}

	public void setSi(String si) {
		this.si = si;
	}

	public String getSh() {
		return sh;
	}

	public void setSh(String sh) {
		this.sh = sh;
	}

	public String getIp() {
		return ip;
	}
}

/*
 * Placement rule attached to each input object. genSignRequest writes the type's name and
 * serverConfigRule, which is null until setServerConfigRule is called; the private constructor
 * means rules come only from getInstance.
 */
package cn.org.bjca.anysign.android.api.core;

/** Where the server places a signature; each getInstance gives a rule of its own. */
public class SignRule {

	public enum SignRuleType {
		/** The placement is the server-side configuration named by setServerConfigRule. */
		TYPE_USE_SERVER_SIDE_CONFIG
	}

	final SignRuleType type;
	String serverConfigRule;

	private SignRule(SignRuleType type) {
		this.type = type;
	}

	public static SignRule getInstance(SignRuleType type) {
		return new SignRule(type);
	}

	public void setServerConfigRule(String serverConfigRule) {
		this.serverConfigRule = serverConfigRule;
	}
}

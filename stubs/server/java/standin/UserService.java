// Stand-in for the app's server: accounts (userService, FastInGroupService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Logins are checked against the accounts in Store. A text-message code is issued per mobile into
 * Store.smsCodes (an outside service in real life; tests read it there) and used up by the call
 * that checks it.
 */
class UserService {
	private final Store store;
	private final ImService im;
	private final MineService mine;
	private final SecureRandom random = new SecureRandom();

	UserService(Store store, Map<String, Handler> routes, ImService im, MineService mine) {
		this.store = store;
		this.im = im;
		this.mine = mine;
		routes.put("userService.staffLogin", this::staffLogin);
		routes.put("userService.loginOut", this::loginOut);
		routes.put("userService.getUserById", p -> Reply.ok(Store.user(account(p))));
		routes.put("userService.getUserAuthenticationInfo", p -> Reply.ok(account(p).optString("authentication")));
		routes.put("userService.getDocPrivilege", p -> Reply.ok(account(p).optJSONObject("permissions")));
		routes.put("FastInGroupService.getUserInGroupPermission",
				p -> Reply.ok(new JSONObject().put("hasPermission", account(p).optString("fastInGroup"))));
		routes.put("userService.getConfirmCode", this::getConfirmCode);
		routes.put("userService.etRegister", this::register);
		routes.put("userService.getUserMobileByIdCard", this::getUserMobileByIdCard);
		routes.put("userService.modifyUserPwd", this::modifyUserPwd);
		routes.put("userService.updateUserPwdNoConfirm", this::updateUserPwdNoConfirm);
	}

	/** the account of params' userId; an unknown id ends the call with a FAIL reply */
	private JSONObject account(JSONObject params) throws Exception {
		JSONObject account = store.account("userId", params.optString("userId"));
		if (account == null) {
			throw new Refused("用户不存在");
		}
		return account;
	}

	private Reply staffLogin(JSONObject p) throws Exception {
		JSONObject account = store.account("logonAcct", p.optString("logonAcct"));
		if (account == null) {
			return Reply.fail("账号不存在");
		}
		if (!account.optString("password").equals(p.optString("password"))) {
			return Reply.fail("密码错误");
		}
		JSONObject permissions = account.optJSONObject("permissions");
		JSONArray list = new JSONArray();
		for (Iterator<String> keys = permissions.keys(); keys.hasNext(); ) {
			String key = keys.next();
			list.put(new JSONObject().put("key", key).put("value", permissions.getString(key)));
		}
		JSONObject info = new JSONObject(account.getJSONObject("info").toString());
		store.online.add(Store.user(account).optString("userId"));
		return Reply.ok(info.put("userPermission", new JSONObject().put("list", list)));
	}

	private Reply loginOut(JSONObject p) throws Exception {
		store.online.remove(Store.user(account(p)).optString("userId"));
		return Reply.ok(null);
	}

	/** intent "1" registers (status "0" when sent, "3" when the mobile is taken); other intents need a registered mobile */
	private Reply getConfirmCode(JSONObject p) {
		String mobile = p.optString("mobile");
		boolean register = "1".equals(p.optString("intent"));
		boolean known = store.account("mobile", mobile) != null;
		if (register && known) {
			return Reply.fail("3", "该手机号已经被注册");
		}
		if (!register && !known) {
			return Reply.fail("该手机号未注册");
		}
		store.smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
		return new Reply(register ? "0" : "SUCCESS", "验证码已发送", null);
	}

	private boolean codeUsed(String mobile, String code) {
		return code.length() > 0 && store.smsCodes.remove(mobile, code);
	}

	private Reply register(JSONObject p) throws Exception {
		String mobile = p.optString("mobile");
		if (!codeUsed(mobile, p.optString("confirm"))) {
			return Reply.fail("验证码错误");
		}
		int userId = 0, staffId = 0;
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				userId = Math.max(userId, Store.user(account).optInt("userId"));
			}
		}
		// a staffId that no staff holds: the accounts' and the colleagues' without one (synergy.json, mine.json)
		List<JSONObject> allStaff = SynergyService.of(store).allStaff();
		allStaff.addAll(mine.staff);
		for (JSONObject colleague : allStaff) {
			staffId = Math.max(staffId, colleague.optInt("staffId"));
		}
		// a userId that no chat user holds either (patients, a colleague without an account)
		for (String uid : im.users.keySet()) {
			userId = uid.matches("\\d+") ? Math.max(userId, Integer.parseInt(uid)) : userId;
		}
		// sex and birth as the ID card holds them (18 digits: birth at 6-14, the 17th odd for a man)
		String idCard = p.optString("idCard");
		String sex = idCard.length() == 18 ? ((idCard.charAt(16) - '0') % 2 == 1 ? "1" : "2") : "";
		String birth = idCard.length() == 18 ? idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14) : "";
		JSONObject user = new JSONObject().put("userId", userId + 1).put("userName", p.optString("userName"))
				.put("nickName", p.optString("userName")).put("mobile", mobile).put("logonAcct", mobile)
				.put("idCard", idCard).put("sex", sex).put("birth", birth).put("userTypeId", -1).put("status", "1").put("regWay", "app");
		// kept as staff, which the main screen reads (name, patient counts, functions), with what he registered
		JSONObject staff = new JSONObject().put("staffId", String.valueOf(staffId + 1)).put("userId", userId + 1)
				.put("staffName", p.optString("userName")).put("staffCode", mobile).put("sex", sex).put("status", "1");
		JSONObject account = new JSONObject().put("password", p.optString("password")).put("authentication", "1")
				.put("fastInGroup", "N").put("permissions", new JSONObject()).put("info", new JSONObject().put("user", user)
						.put("staff", staff).put("imNickName", p.optString("userName")).put("staffRole", "").put("staffRoleName", ""));
		store.accounts.add(account);
		store.registered.add(account);
		im.addStaff(String.valueOf(userId + 1), p.optString("userName"));
		return Reply.ok(new JSONObject().put("user", user));
	}

	private Reply getUserMobileByIdCard(JSONObject p) throws Exception {
		JSONObject account = store.account("idCard", p.optString("idCard"));
		if (account == null) {
			return Reply.fail("该身份证号未绑定用户");
		}
		JSONObject user = Store.user(account);
		return Reply.ok(new JSONObject().put("userId", user.optString("userId")).put("mobile", user.optString("mobile")));
	}

	/** password reset: userId (or the mobile), the text-message code sent to the user's mobile, the new password */
	private Reply modifyUserPwd(JSONObject p) throws Exception {
		JSONObject account = store.account("userId", p.optString("userId"));
		if (account == null) {
			account = store.account("mobile", p.optString("userId"));
		}
		if (account == null) {
			return Reply.fail("用户不存在");
		}
		if (!codeUsed(Store.user(account).optString("mobile"), p.optString("confirm"))) {
			return Reply.fail("验证码错误");
		}
		account.put("password", p.optString("password"));
		return Reply.ok(null);
	}

	private Reply updateUserPwdNoConfirm(JSONObject p) throws Exception {
		JSONObject account = account(p);
		if (!account.optString("password").equals(p.optString("oldPassword"))) {
			return Reply.fail("原密码错误");
		}
		account.put("password", p.optString("newPassword"));
		return Reply.ok(null);
	}
}

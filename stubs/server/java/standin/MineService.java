// Stand-in for the app's server: the "mine" area (staffService, depService, user2Service bank cards, userAccountService,
// orderService, userServicePoService, productService, feedback and profile), for tests and the start command (see StandInServer).
package standin;

import com.lorletor.core.common.net.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Data seeded from mine.json; staff and users are the accounts in Store. Tests read and change the lists freely.
 */
public class MineService {
	private final Store store;
	/** balances {objId, type, balance}; banks {bankId, bankName, imgUrl}; bank cards {bankCardId, userId, accountName, bankName, cardNo, imgUrl} */
	public final List<JSONObject> balances, banks, bankCards;
	/** departments {depId, depName, orgId}; staff who have no account {staffId, staffName, orgId, depId, depName, homeTel} */
	public final List<JSONObject> departments, staff;
	/** a doctor's share of an order {staffId, DIVIDE_TIME, PRODUCT_PARENT_NAME, PRODUCT_NAME, DIVIDE_MONEY, USER_NAME, LOGO …}; a month's confirmation {staffId, time, status} */
	public final List<JSONObject> bills, billMonths;
	/** service packages {upId, staffIds, productName …, items}, pay ways, orders {ROW_ID, upId, USER_ID, ORDER_TIME, STATUS} */
	public final List<JSONObject> products, payWays, orders;
	/** what the app writes: feedback {userId, msgType, msg}, withdrawals {objId, bankCardId, money, type}, shares {upId, recommendUserId, link} */
	public final List<JSONObject> feedback = list(null), withdrawals = list(null), shares = list(null);

	MineService(Store store, Map<String, Handler> routes) throws IOException {
		this.store = store;
		JSONObject data;
		try {
			data = new JSONObject(Store.read("mine.json"));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		balances = list(data.optJSONArray("balances"));
		banks = list(data.optJSONArray("banks"));
		bankCards = list(data.optJSONArray("bankCards"));
		departments = list(data.optJSONArray("departments"));
		staff = list(data.optJSONArray("staff"));
		bills = list(data.optJSONArray("bills"));
		billMonths = list(data.optJSONArray("billMonths"));
		products = list(data.optJSONArray("products"));
		payWays = list(data.optJSONArray("payWays"));
		orders = list(data.optJSONArray("orders"));
		routes.put("userService.addMsg", this::addMsg);
		routes.put("userService.userInfoUpdate", this::userInfoUpdate);
		routes.put("staffService.updateStaffUserInfo", this::updateStaffUserInfo);
		routes.put("staffService.getMailListPage", this::getMailListPage);
		routes.put("depService.getDepByOrgId", p -> Reply.ok(new JSONArray(select(departments, "orgId", p.optString("orgId")))));
		routes.put("user2Service.getBankList", p -> Reply.ok(new JSONArray(banks)));
		routes.put("user2Service.getUserBankCardList", p -> Reply.ok(new JSONArray(select(bankCards, "userId", p.optString("userId")))));
		routes.put("user2Service.addUserBankCard", this::addUserBankCard);
		routes.put("userAccountService.getUserAccount", p -> Reply.ok(balance(p).optDouble("balance")));
		routes.put("userAccountService.withdraw", this::withdraw);
		routes.put("orderService.getMyBillByPage", this::getMyBillByPage);
		routes.put("orderService.getMyBillSumPrice", this::getMyBillSumPrice);
		routes.put("orderService.prePlaceOrder", this::prePlaceOrder);
		routes.put("userServicePoService.getStaffProviderService", this::getStaffProviderService);
		routes.put("userServicePoService.getOrderServiceRecord", this::getOrderServiceRecord);
		routes.put("productService.shareProduct", this::shareProduct);
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = Collections.synchronizedList(new ArrayList<JSONObject>());
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/** the entries whose field equals value, as text */
	private static List<JSONObject> select(List<JSONObject> list, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : list.toArray(new JSONObject[0])) {
			if (item.optString(field).equals(value)) {
				found.add(item);
			}
		}
		return found;
	}

	/** {list: the page at startRow of rows entries, count: all of them} */
	private static JSONObject page(List<JSONObject> all, JSONObject p) throws Exception {
		int from = Math.min(p.optInt("startRow"), all.size());
		int to = Math.min(from + p.optInt("rows", 20), all.size());
		return new JSONObject().put("list", new JSONArray(all.subList(from, to))).put("count", all.size());
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** the account whose staff has this staffId, else whose user has this userId */
	private JSONObject account(String staffId, String userId) throws Exception {
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				JSONObject staff = account.getJSONObject("info").optJSONObject("staff");
				if (staff != null && staff.optString("staffId").equals(staffId) || Store.user(account).optString("userId").equals(userId)) {
					return account;
				}
			}
		}
		throw new Refused("用户不存在");
	}

	private Reply addMsg(JSONObject p) throws Exception {
		account(null, p.optString("userId"));
		feedback.add(new JSONObject().put("userId", p.optString("userId")).put("msgType", p.optString("msgType")).put("msg", p.optString("msg")));
		return Reply.ok(null);
	}

	/** userName and imgUrl (an uploaded file's name) of the user, each when sent */
	private Reply userInfoUpdate(JSONObject p) throws Exception {
		JSONObject user = Store.user(account(null, p.optString("userId")));
		if (p.has("userName")) {
			user.put("userName", p.getString("userName"));
		}
		if (p.has("imgUrl")) {
			user.put("imgUrl", store.url(p.getString("imgUrl")));
		}
		return Reply.ok(null);
	}

	/** the doctor's introduction (staffDesc) and specialty (gootAt), each when sent */
	private Reply updateStaffUserInfo(JSONObject p) throws Exception {
		JSONObject staff = account(p.optString("staffId"), null).getJSONObject("info").getJSONObject("staff");
		for (String field : new String[]{"staffDesc", "gootAt"}) {
			if (p.has(field)) {
				staff.put(field, p.getString(field));
			}
		}
		return Reply.ok(null);
	}

	/** the organisation's staff (those with accounts, then the others), by name part and department */
	private Reply getMailListPage(JSONObject p) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				JSONObject staff = account.getJSONObject("info").optJSONObject("staff");
				if (staff != null) {
					all.add(new JSONObject(staff.toString()).put("homeTel", Store.user(account).optString("mobile")));
				}
			}
		}
		all.addAll(staff);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : all) {
			if (s.optString("orgId").equals(p.optString("orgId")) && s.optString("staffName").contains(p.optString("staffName"))
					&& (!p.has("depId") || s.optString("depId").equals(p.optString("depId")))) {
				found.add(s);
			}
		}
		return Reply.ok(page(found, p));
	}

	private Reply addUserBankCard(JSONObject p) throws Exception {
		List<JSONObject> bank = select(banks, "bankName", p.optString("bankName"));
		if (bank.isEmpty()) {
			return Reply.fail("不支持该银行");
		}
		String userId = p.optString("userId");
		for (JSONObject card : select(bankCards, "userId", userId)) {
			if (card.optString("cardNo").equals(p.optString("cardNo"))) {
				return Reply.fail("该银行卡已添加");
			}
		}
		account(null, userId);
		synchronized (bankCards) {
			bankCards.add(new JSONObject().put("bankCardId", String.valueOf(bankCards.size() + 1)).put("userId", userId)
					.put("accountName", p.optString("accountName")).put("bankName", p.optString("bankName"))
					.put("cardNo", p.optString("cardNo")).put("imgUrl", bank.get(0).optString("imgUrl")));
		}
		return Reply.ok(null);
	}

	/** the balance of objId's account of this type (made, empty, when there is none) */
	private JSONObject balance(JSONObject p) throws Exception {
		synchronized (balances) {
			for (JSONObject balance : balances) {
				if (balance.optString("objId").equals(p.optString("objId")) && balance.optInt("type") == p.optInt("type")) {
					return balance;
				}
			}
			JSONObject balance = new JSONObject().put("objId", p.optString("objId")).put("type", p.optInt("type")).put("balance", 0.0);
			balances.add(balance);
			return balance;
		}
	}

	/** to one of objId's own cards, at most the balance */
	private Reply withdraw(JSONObject p) throws Exception {
		JSONObject card = null;
		for (JSONObject c : select(bankCards, "userId", p.optString("objId"))) {
			card = c.optString("bankCardId").equals(p.optString("bankCardId")) ? c : card;
		}
		if (card == null) {
			return Reply.fail("银行卡不存在");
		}
		double money = Double.parseDouble(p.optString("money"));
		JSONObject balance = balance(p);
		synchronized (balances) {
			if (money <= 0 || money > balance.getDouble("balance")) {
				return Reply.fail("余额不足");
			}
			balance.put("balance", Math.round((balance.getDouble("balance") - money) * 100) / 100.0);
		}
		withdrawals.add(new JSONObject().put("objId", p.optString("objId")).put("bankCardId", p.optString("bankCardId"))
				.put("money", money).put("type", p.optInt("type")));
		return new Reply(HttpRequest.SUCCESS, "提现申请已提交", null);
	}

	/** the bills of the staff in recordIds whose DIVIDE_TIME lies in the month time (yyyy-MM) */
	private List<JSONObject> bills(JSONObject p) {
		JSONArray staffIds = p.optJSONArray("recordIds");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject bill : bills.toArray(new JSONObject[0])) {
			for (int i = 0; staffIds != null && i < staffIds.length(); i++) {
				if (bill.optString("staffId").equals(staffIds.optString(i)) && bill.optString("DIVIDE_TIME").startsWith(p.optString("time") + "-")) {
					found.add(bill);
				}
			}
		}
		return found;
	}

	private Reply getMyBillByPage(JSONObject p) throws Exception {
		return Reply.ok(page(bills(p), p));
	}

	/** the month's total and its confirmation status (0, not yet confirmed, when none is kept) */
	private Reply getMyBillSumPrice(JSONObject p) throws Exception {
		double price = 0;
		for (JSONObject bill : bills(p)) {
			price += Double.parseDouble(bill.optString("DIVIDE_MONEY"));
		}
		int status = 0;
		for (JSONObject month : select(billMonths, "time", p.optString("time"))) {
			status = contains(p.optJSONArray("recordIds"), month.optString("staffId")) ? month.optInt("status") : status;
		}
		return Reply.ok(new JSONObject().put("price", Math.round(price * 100) / 100.0).put("status", status));
	}

	private JSONObject product(String upId) throws Refused {
		List<JSONObject> found = select(products, "upId", upId);
		if (found.isEmpty()) {
			throw new Refused("服务套餐不存在");
		}
		return found.get(0);
	}

	private static boolean provides(JSONObject product, String staffId) {
		return contains(product.optJSONArray("staffIds"), staffId);
	}

	/** the packages the staff member provides, without their items */
	private Reply getStaffProviderService(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject product : products.toArray(new JSONObject[0])) {
			if (provides(product, p.optString("staffId"))) {
				JSONObject item = new JSONObject(product.toString());
				item.remove("items");
				list.put(item);
			}
		}
		return Reply.ok(list);
	}

	/** the orders of the packages the staff member provides, newest first, with the buyer and the package */
	private Reply getOrderServiceRecord(JSONObject p) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : orders.toArray(new JSONObject[0])) {
			JSONObject product = product(order.optString("upId"));
			if (provides(product, p.optString("staffId"))) {
				JSONObject buyer = select(store.patients, "userId", order.optString("USER_ID")).get(0);
				found.add(0, new JSONObject(order.toString()).put("USER_NAME", buyer.optString("userName"))
						.put("SEX", "1".equals(buyer.optString("sex")) ? "男" : "女").put("AGE", buyer.optString("age"))
						.put("PRODUCT_NAME", product.optString("productName")).put("BILL_WAY_NUM", product.optString("billWayNum"))
						.put("BILL_WAY_NAME", product.optString("billWayName")).put("physicalFlag", product.optBoolean("physicalFlag")));
			}
		}
		return Reply.ok(page(found, p));
	}

	/** the package as an order would have it: its items split into included (isMust Y) and optional, and the pay ways */
	private Reply prePlaceOrder(JSONObject p) throws Exception {
		JSONObject product = product(p.optString("upId"));
		JSONArray must = new JSONArray(), optional = new JSONArray();
		JSONArray items = product.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString()).put("upId", Long.parseLong(product.getString("upId")));
			("Y".equals(item.optString("isMust")) ? must : optional).put(item);
		}
		JSONObject detail = new JSONObject().put("mainProviderName", product.optString("provider"))
				.put("mainProviderDes", product.optString("mainProviderDes")).put("comboName", product.optString("productName"))
				.put("comboBillWayNum", product.optString("billWayNum")).put("comboBillWayName", product.optString("billWayName"))
				.put("salePrice", product.optDouble("salePrice")).put("markPrice", product.optDouble("marketPrice"))
				.put("img", product.optString("imgUrl")).put("productDes", product.optString("productDes"))
				.put("isMustYes", must).put("isMustNo", optional);
		return Reply.ok(new JSONObject().put("data", detail).put("payWayList", new JSONArray(payWays))
				.put("grade", product.optInt("grade")).put("orgName", product.optString("orgName")));
	}

	/** a share link of the package, naming who recommends it */
	private Reply shareProduct(JSONObject p) throws Exception {
		product(p.optString("upId"));
		String link;
		synchronized (shares) {
			link = store.filesUrl.substring(0, store.filesUrl.indexOf(StandInServer.ROOT)) + "/h5/shop_detail.htm?upId=" + p.optString("upId")
					+ "&recommendUserId=" + p.optString("recommendUserId") + "&shareId=" + (shares.size() + 1);
			shares.add(new JSONObject().put("upId", p.optString("upId")).put("recommendUserId", p.optString("recommendUserId")).put("link", link));
		}
		return Reply.ok(link);
	}
}

/*
 * Tests the taker's cash-out flow from start to end. Backend posts first earn the logged-in user
 * 30 yuan: another user publishes a type 2 order, the user receives it, and the owner confirms,
 * the task is finished and the owner confirms again. The UI then withdraws 10 to Alipay and 15 to
 * a bank card, each after a refused attempt. A direct post withdraws the last 5. The history lists
 * the three requests in the order they were made, and the balance ends at 0.00, since 10 + 15 + 5
 * = 30.
 */
package com.renlelio.my;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.entity.CashApplyEntity;
import com.renlelio.home.CityTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTest {

	@Test
	public void balanceIsCashedOutToAlipayAndToABankCardAndListed() throws Exception {
		loggedInUser();
		String taker = String.valueOf(userId());
		// The taker needs an accepted application before receive_order; TakeOrderTest shows a grab
		// refused without one.
		applied(userId());
		int owner = registered(newPhone());
		String id = String.valueOf(published(owner, 2, "北京", "报酬30元"));
		post("order/receive_order", "receive_user_id", taker, "type_id", "2", "id", id);
		// confirm_order is posted twice: first it confirms the taker, and after finish_task it
		// confirms the work, which is what credits the 30 yuan to the taker.
		post("order/confirm_order", "user_id", String.valueOf(owner), "type_id", "2", "id", id);
		post("order/finish_task", "type_id", "2", "id", id);
		post("order/confirm_order", "user_id", String.valueOf(owner), "type_id", "2", "id", id);

		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_my_tab);
		// The balance arrives from the backend after the tab opens, so the test polls instead of
		// reading it once.
		waitFor(() -> text(main, R.id.my_balance_text).equals("¥30.00"));
		click(main, R.id.my_cash_layout);
		CashActivity cash = next(main, CashActivity.class);
		assertEquals("¥30.00", text(cash, R.id.cash_apply_balance_text));
		click(cash, R.id.cash_apply_btn);
		CashApplyActivity way = next(cash, CashApplyActivity.class);

		click(way, R.id.cash_apply_alipay_checkbox);
		click(way, R.id.cash_apply_next_btn);
		CashApplyAlipayActivity alipay = next(way, CashApplyAlipayActivity.class);
		type(alipay, R.id.cash_apply_alipay_account_edit, "xiaoming@example.com");
		// 50 is more than the 30 on hand, so the confirm below is refused with 余额不足.
		type(alipay, R.id.cash_apply_alipay_amount_edit, "50");
		type(alipay, R.id.cash_apply_alipay_password_edit, "pass123");
		click(alipay, R.id.cash_apply_alipay_comfirm_btn);
		waitForToast("余额不足");
		type(alipay, R.id.cash_apply_alipay_amount_edit, "10");
		type(alipay, R.id.cash_apply_alipay_password_edit, "wrong");
		click(alipay, R.id.cash_apply_alipay_comfirm_btn);
		waitForToast("密码错误");
		// A wrong password leaves the screen open so the user can try again with the same account
		// and amount.
		assertFalse(alipay.isFinishing());
		type(alipay, R.id.cash_apply_alipay_password_edit, "pass123");
		click(alipay, R.id.cash_apply_alipay_comfirm_btn);
		// The Alipay screen finishes on success, which returns control to the way-picking screen
		// reused below.
		waitFor(alipay::isFinishing);
		assertEquals("提现申请已提交", toast());

		click(way, R.id.cash_apply_bankcard_checkbox);
		click(way, R.id.cash_apply_next_btn);
		CashApplyBankcardActivity card = next(way, CashApplyBankcardActivity.class);
		// Only the last four digits, 1234, come back in the history row as 招商银行(1234).
		type(card, R.id.cash_apply_bankcard_card_edit, "6225880112341234");
		click(card, R.id.cash_apply_bankcard_openbank_layout);
		// The bank list is opened for a result, and returnResult hands the picked bank back to the
		// card screen.
		CashApplyBankListActivity banks = startForResult(card, CashApplyBankListActivity.class);
		CityTest.pick((ListView) banks.findViewById(R.id.cash_apply_bank_listview), "招商银行");
		returnResult(card, banks);
		assertEquals("招商银行", text(card, R.id.cash_apply_bankcard_openbank_text));
		click(card, R.id.cash_apply_bankcard_next_btn);
		CashApplyBankcardAmountActivity amount = next(card, CashApplyBankcardAmountActivity.class);
		click(amount, R.id.cash_apply_bankcard_amount_btn);
		assertEquals("请输入持卡人姓名", toast());
		type(amount, R.id.cash_apply_bankcard_name_edit, "张三");
		// A lone "." counts as no amount at all, giving the same prompt as an empty field.
		type(amount, R.id.cash_apply_bankcard_amount_edit, ".");
		click(amount, R.id.cash_apply_bankcard_amount_btn);
		assertEquals("请输入金额", toast());
		// After the 10 to Alipay, 20 remains, so 20.5 is refused; the password typed here stays in
		// its field for the next try.
		type(amount, R.id.cash_apply_bankcard_amount_edit, "20.5");
		type(amount, R.id.cash_apply_bankcard_password_edit, "pass123");
		click(amount, R.id.cash_apply_bankcard_amount_btn);
		waitForToast("余额不足");
		// 15 is within the remaining 20, so the request goes through and the screen finishes.
		type(amount, R.id.cash_apply_bankcard_amount_edit, "15");
		click(amount, R.id.cash_apply_bankcard_amount_btn);
		waitFor(amount::isFinishing);
		// a card number shorter than four digits, from another client
		post("cash/apply_cash", "user_id", taker, "money", "5.00", "bank", "工商银行", "cardholder", "张三", "cardnum", "123",
				"password", "pass123", "other", "");

		// The history is opened from the header of the way-picking screen, which is still alive
		// behind the finished ones.
		click(way, R.id.header_cash_apply_text);
		CashApplyListActivity history = next(way, CashApplyListActivity.class);
		ListView list = (ListView) history.findViewById(R.id.cash_apply_list_listview);
		// The adapter is set only once the history has loaded, so reading it earlier would give
		// null.
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		CashApplyEntity first = (CashApplyEntity) rows.getItem(0);
		CashApplyEntity second = (CashApplyEntity) rows.getItem(1);
		assertEquals("xiaoming@example.com", first.getAccount());
		// isType is true for the Alipay request; its account is the address typed above.
		assertEquals(true, first.isType());
		assertEquals("招商银行(1234)", second.getAccount());
		assertEquals("张三", second.getName());
		// A card number shorter than four digits is shown whole inside the brackets, so "123"
		// stays "123".
		assertEquals("工商银行(123)", ((CashApplyEntity) rows.getItem(2)).getAccount());
		// The user's tel from the "accountImf" preferences finds them on the backend; all 30 yuan
		// has been withdrawn, so total_money is 0.00.
		assertTrue(post("my/get_user", "tel", main.getSharedPreferences("accountImf", 0).getString("tel", ""), "ver", "1")
				.contains("\"total_money\":\"0.00\""));
	}
}

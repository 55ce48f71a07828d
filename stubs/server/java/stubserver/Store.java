// Part of the stand-in for the app's REST backend (see BackendServer): the records it keeps in memory.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
	static final String[] STEPS = { "", "发布订单", "已接单", "办理中", "申请取消", "完成任务", "确认完成", "已评价" };

	static final class User {
		int id;
		String tel, password, nickname, city, head = "";
		double money;
		boolean applied;
		String linkman, linktel, idcard;
	}

	static final class Order {
		int id, typeId, ownerId, takerId, serviceType, step = 1, score;
		String title = "", des, finishTime, city, address, reward, linkman, linktel, idcard, addTime, cancelReason, evaluation;
		Double longitude, latitude;
		final List<String> imgF = new ArrayList<>();
		final List<String> imgJ = new ArrayList<>();

		// 1 进行中  3 待发布人确认  9 已完成
		int state() {
			return step == 5 ? 3 : step >= 6 ? 9 : 1;
		}
	}

	static final class Message {
		int id, userId;
		String title, content, addTime;
		boolean read;
	}

	static final class Trip {
		int id, userId;
		String from, to, fromTime, toTime, addTime;
		List<String> ways = new ArrayList<>();
	}

	static final class Cash {
		int userId;
		String money, account, bank, cardholder, cardnum, other, addTime;
	}

	final List<User> users = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<Trip> trips = new ArrayList<>();
	final List<Cash> cashes = new ArrayList<>();
	final List<byte[]> pictures = new ArrayList<>();
	final List<String> feedback = new ArrayList<>();
	/** The last SMS code sent to each phone number. */
	final Map<String, String> codes = new HashMap<>();

	User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	User userByTel(String tel) {
		for (User u : users) {
			if (u.tel.equals(tel)) {
				return u;
			}
		}
		return null;
	}

	Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	void message(int userId, String title, String content) {
		Message m = new Message();
		m.id = messages.size() + 1;
		m.userId = userId;
		m.title = title;
		m.content = content;
		m.addTime = BackendServer.now();
		messages.add(m);
	}
}

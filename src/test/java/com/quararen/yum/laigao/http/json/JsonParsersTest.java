/*
 * Feeds JSON strings straight to the parser singletons got from `instance(ctx)`, with no network
 * involved. It checks how a login reply maps to a user with a result, and which message-list items
 * are kept or dropped. It also checks that a later parse leaves an earlier result alone, and which
 * top-level shape the hot list accepts.
 */
package com.quararen.yum.laigao.http.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quararen.yum.laigao.bean.Comment;
import com.quararen.yum.laigao.bean.HotModle;
import com.quararen.yum.laigao.bean.MsgModle;
import com.quararen.yum.laigao.bean.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The parser rules that login, the message list and the hot list rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void loginReplyGivesUserWithItsResult() {
		// errorCode 1 makes the result OK, and the user's fields come from the "user" object:
		// `user_name` to the name and `group_id` to the group id.
		User user = UserJson.instance(ctx).readJsonUserModles("{\"result\":{\"errorCode\":1,\"errorMessage\":\"登录成功\"},"
				+ "\"user\":{\"uid\":7,\"mobile\":\"13800000000\",\"user_name\":\"alice\",\"face\":\"http://f/a.png\",\"group_id\":3}}");
		assertTrue(user.getValidate().OK());
		assertEquals(7, user.getUid());
		assertEquals("alice", user.getName());
		assertEquals(3, user.getGroupid());

		// errorCode 0 is a refusal that keeps its message, and with no "user" object the uid stays
		// 0.
		User refused = UserJson.instance(ctx).readJsonUserModles(
				"{\"result\":{\"errorCode\":0,\"errorMessage\":\"密码错误\"}}");
		assertFalse(refused.getValidate().OK());
		assertEquals("密码错误", refused.getValidate().getErrorMessage());
		assertEquals(0, refused.getUid());

		// without "result" the login has no verdict at all
		assertNull(UserJson.instance(ctx).readJsonUserModles("{\"user\":{\"uid\":7}}").getValidate());
	}

	@Test
	public void listKeepsItemsWithMissingKeysAndStopsAtABrokenOne() {
		// Four items: a full one, one with only an id, a plain string, then another full one.
		List<MsgModle> list = MsgListJson.instance(ctx).readJsonMsgModles("{\"data\":["
				+ "{\"messageId\":\"1\",\"title\":null,\"content\":\"hi\",\"createtime\":\"1500000000\",\"targetid\":\"9\",\"is_read\":\"0\"},"
				+ "{\"messageId\":\"2\"},"
				+ "\"broken\","
				+ "{\"messageId\":\"4\",\"content\":\"after\",\"createtime\":\"1\",\"is_read\":\"1\"}]}");
		// The string stops the parse, so the fourth item is dropped even though it is well formed.
		assertEquals(2, list.size());
		MsgModle first = list.get(0);
		assertEquals("hi", first.getContent());
		// A null title and a missing target name both read as "".
		assertEquals("", first.getTitle());
		assertEquals("", first.getTargetName());
		// The second item had only an id, and its missing content reads as "".
		assertEquals("", list.get(1).getContent());
	}

	@Test
	public void aLaterParseLeavesTheEarlierResultAlone() {
		List<Comment> first = CommentListJson.instance(ctx).readJsonCommentListModles("{\"data\":[{\"id\":1,\"dp_content\":\"一\"}]}");
		CommentListJson.instance(ctx).readJsonCommentListModles("{\"data\":[{\"id\":2,\"dp_content\":\"二\"}]}");
		// The second parse returns its own list, so the first result still holds "一".
		assertEquals("一", first.get(0).getContent());

		assertEquals("直播", LiveDetailJson.instance(ctx).readJsonLiveModles("{\"data\":{\"id\":1,\"title\":\"直播\"}}").getTitle());
		// A reply with only a failing result and no "data" gives null.
		assertNull(LiveDetailJson.instance(ctx).readJsonLiveModles("{\"result\":{\"errorCode\":0,\"errorMessage\":\"该直播不存在或已被删除\"}}"));
	}

	@Test
	public void hotListIsABareArray() {
		// The hot list is a top-level array, not an object.
		List<HotModle> hot = HotListJson.instance(ctx).readJsonHotModles("["
				+ "{\"id\":1,\"title\":\"a\",\"type\":2,\"ptime\":\"1500000000\",\"thumb\":[\"u1\",\"u2\",\"u3\"]},"
				+ "{\"id\":2,\"title\":\"b\",\"type\":1,\"ptime\":\"1500000001\",\"thumb\":[\"u4\"]}]");
		assertEquals(2, hot.size());
		assertEquals(2, hot.get(0).getType());
		// `getListType` differs from `getType`: it is 1 for the first item, which has three
		// thumbs, and 0 for the second, which has one.
		assertEquals(1, hot.get(0).getListType());
		assertEquals(0, hot.get(1).getListType());
		assertEquals("u4", hot.get(1).getImages().get(0));

		// An object wrapping "data" yields an empty list here.
		assertTrue(HotListJson.instance(ctx).readJsonHotModles("{\"data\":[{\"id\":1}]}").isEmpty());
	}
}

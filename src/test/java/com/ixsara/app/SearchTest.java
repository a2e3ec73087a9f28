/*
 * Opens SearchActivity from the main screen's search button and asserts on the results shown and
 * on the search request bodies the stub server received, in the order they were sent.
 */
package com.ixsara.app;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixsara.R;
import com.ixsara.StoreTest;

import org.junit.Test;

import stub.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 搜索：登录给出的热词、输入的关键字、无结果提示和空关键字。
 */
public class SearchTest extends StoreTest {

	/**
	 * The search button on the signed-in main screen starts SearchActivity, which is opened from
	 * the first started intent.
	 */
	private SearchActivity openSearch() throws Exception {
		signIn().findViewById(R.id.btn_search).performClick();
		return Device.open(Device.started().get(0));
	}

	@Test
	public void hotWordsAndTypedKeywordsFindProducts() throws Exception {
		SearchActivity search = openSearch();
		GridView words = (GridView) search.findViewById(R.id.search_keys);
		// The hot-word grid fills after the screen opens, so it is given 100 ms first.
		Device.run(100);
		assertEquals("记事\n天气\n音乐\n象棋\n跑酷\n", Device.texts(words));
		// Clicking position 1 searches for the second hot word.
		words.performItemClick(words.getChildAt(1), 1, 1);
		final ListView list = (ListView) search.findViewById(R.id.search_list);
		Device.waitFor(() -> list.getChildCount() > 0);
		assertTrue(Device.texts(list).startsWith("晴天天气\n2.1MB\n"));
		// The first search asks for page 1 with actfrom CA, and the clicked word is sent as XML
		// character references.
		assertTrue(server.received("search").get(0).contains("<page>1</page><stype> </stype><actfrom>CA</actfrom><sword>&#x5929;&#x6c14;</sword>"));

		EditText edit = (EditText) search.findViewById(R.id.et_search);
		edit.setText("象棋");
		// Typing alone leaves the hot words showing; only the IME search action sends the query,
		// which is marked actfrom UA.
		assertEquals(View.VISIBLE, words.getVisibility());
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Device.waitFor(() -> Device.texts(list).startsWith("中国象棋"));
		assertTrue(server.received("search").get(1).contains("<actfrom>UA</actfrom>"));
	}

	@Test
	public void aKeywordWithoutResultsSaysSoAndAnEmptyOneIsNotSent() throws Exception {
		SearchActivity search = openSearch();
		search.findViewById(R.id.btn_search).performClick();
		Device.run(500);
		// An empty keyword sends nothing, even after 500 ms.
		assertEquals(0, server.received("search").size());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_keys).getVisibility());

		((EditText) search.findViewById(R.id.et_search)).setText("没有这个");
		search.findViewById(R.id.btn_search).performClick();
		final View none = search.findViewById(R.id.search_loadfailed);
		Device.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关内容\n", Device.texts(none));
	}
}

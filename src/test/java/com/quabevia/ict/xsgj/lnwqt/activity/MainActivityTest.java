/*
 * Logs in as zhangsan and walks every cell of the main menu grid. Each cell's label must equal the
 * matching menu_name string, and clicking cell i must start the i-th screen in a fixed list, so
 * the grid, the string array and that list share one order.
 */
package com.quabevia.ict.xsgj.lnwqt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends BackendTestCase {

	@Test
	public void eachCellShowsItsModuleAndOpensIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("zhangsan", "123456"))
				.setup().get();
		GridView grid = (GridView) main.findViewById(R.id.views);
		String[] names = main.getResources().getStringArray(R.array.menu_name);
		// Grid positions map to these classes by index; other tests open cells 1, 2 and 8 by
		// position and rely on this order.
		Class<?>[] screens = { LocateActivity.class, SigninActivity.class, PhotoUploadActivity.class,
				CompanyNoticeActivity.class, DailyWorkActivity.class, CustomerVisitActivity.class,
				FinanceActivity.class, TechnicalExchangeActivity.class, CustomerManageActivity.class };
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// With a null convertView, getView builds a fresh cell each time; the label is read
			// from its txt_userAge view.
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.txt_userAge);
			assertEquals(names[i], label.getText().toString());
			// A null view still reaches the grid's click listener with position i, and
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// start caused by its own click.
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

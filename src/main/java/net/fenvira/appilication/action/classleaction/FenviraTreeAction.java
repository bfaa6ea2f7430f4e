/*
 * Static pass-through methods that hand a container composite to the tree-action handlers. Checked
 * exceptions from each handler propagate to the caller unchanged. Four methods call a static
 * handler, while fenviraASK builds a FenviraAsk object whose constructor does the work.
 */
package net.fenvira.appilication.action.classleaction;

import java.io.IOException;
import java.sql.SQLException;

import net.fenvira.tree.action.ui.FenviraAsk;
import net.fenvira.tree.action.ui.FenviraCourseplusAction;
import net.fenvira.tree.action.ui.FenviraLclistener;
import net.fenvira.tree.action.ui.FenviraLibraryaction;
import net.fenvira.tree.action.ui.FenviraQuizaction;

import org.eclipse.swt.widgets.Composite;

public class FenviraTreeAction {
	public static void lc_listener(Composite tablefolder) throws SQLException, IOException {
		FenviraLclistener.LctestListener(tablefolder);
	}
	public static void FenviraQuiz(Composite tablefolder) throws SQLException { 
		FenviraQuizaction.Lcquizaction(tablefolder);
	}
	public static void FenviraLibrary(Composite tablefolder) throws IOException{
		FenviraLibraryaction.FenviraLibrary(tablefolder);
	}
	public static void FenviraCoursePluss(Composite tablefolder)throws IOException{
		FenviraCourseplusAction.FenviraCoursePlus(tablefolder);
	}
	/**
	 * Declares no checked exceptions, unlike the other entry points.
	 */
	public static void fenviraASK(Composite TableFolder){
		new FenviraAsk(TableFolder);
	}
}

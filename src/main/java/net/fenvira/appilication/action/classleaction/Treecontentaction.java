/*
 * Static entry points that forward a content id and a parent composite to the content-action
 * classes. Learningcircle and FenviraQuizaction call static handlers. FenviraCoursePlus and
 * QuizAnswerView construct objects and discard them, so the constructors do the work. IOException
 * from the first three propagates to the caller.
 */
package net.fenvira.appilication.action.classleaction;

import java.io.IOException;
import java.util.ArrayList;

import net.fenvira.tree.action.ui.ContentAction.FenviraCoursePlusDetails;
import net.fenvira.tree.action.ui.ContentAction.FenviraQuiz_action;
import net.fenvira.tree.action.ui.ContentAction.Learningclircle_action;
import net.fenvira.tree.action.ui.ContentAction.QuizAnswerViewer;

import org.eclipse.swt.widgets.Composite;

public class Treecontentaction {
public static void Learningcircle(String gid, Composite TableFolder)throws IOException{
	
	Learningclircle_action.Learningclircle(gid, TableFolder);
}

public static void FenviraQuizaction(int quiz_id, Composite TableFolder)throws IOException{
	
	FenviraQuiz_action.FenviraQuizAction(quiz_id, TableFolder);
}
public static void FenviraCoursePlus(int fenviraCoursePlusId,Composite TableFolder)throws IOException{
	
	new FenviraCoursePlusDetails(fenviraCoursePlusId,TableFolder);
	
}
/**
 * The child and option quiz id lists are passed through unchanged, next to the single child quiz
 * id.
 */
public static void QuizAnswerView(int childQuizNID, Composite p_Composite,ArrayList<String> childQuizNIDArray,ArrayList<String> optionQuizNIDArray){
		new QuizAnswerViewer(childQuizNID, p_Composite,childQuizNIDArray,optionQuizNIDArray);
}}

/*
 * Builds a two-column table of a course's resources, with one row per course_resource record whose
 * gid matches, after clearing whatever the content box held. Each row gets a clickable title label
 * with an icon in column 0 and a "Quiz" or "Video" label in column 1. A type containing "Pre" or
 * "Post" is treated as a quiz: clicking it calls setQid and then renders the quiz into the same
 * panel through ClasslecourseplusQuiz_action. Any other type is a video: clicking it re-reads
 * rname by nid, keeps only its file name and passes the full path to SelectLibrary.getLibrary. The
 * static resultSet and path fields are shared across instances and overwritten on each
 * construction or click.
 */
package net.fenvira.tree.action.ui.ContentAction;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.fenvira.Dbactions.db_functions;
import net.fenvira.start.FenviraHome;
import net.fenvira.tree.action.ui.SelectLibrary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FenviraCoursePlusDetails {
    /**
     * Result set of the resource query; being static, each new instance replaces it.
     */
    protected static ResultSet resultSet;
    /**
     * Resolved once at class load against the working directory, giving
     * <user.dir>/images/application.
     */
    protected static String __IMGPATH__ = System.getProperty("user.dir") + File.separator + "images" + File.separator
            + "application";
    /**
     * Video path from the most recent click; static, so each click overwrites it.
     */
    private static String path;

    public FenviraCoursePlusDetails(int gid, Composite compositeBox) throws IOException {

        // Every existing child is disposed, so the table replaces the previous content of the box.
        if (compositeBox.getChildren() != null) {
            for (Control c : compositeBox.getChildren()) {
                c.dispose();
            }
        }

        final ScrolledComposite scrolledComposite = new ScrolledComposite(compositeBox, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setExpandHorizontal(true);

        final Composite composite_main = new Composite(scrolledComposite, SWT.NONE);

        composite_main.setBackgroundImage(new Image(compositeBox.getDisplay(), __IMGPATH__ + File.separator
                + "ContentBoxInner.png"));
        composite_main.setLayout(new FillLayout());

        Table table = new Table(composite_main, SWT.MULTI | SWT.FULL_SELECTION);

        table.setBackgroundImage(new Image(compositeBox.getDisplay(), __IMGPATH__ + File.separator
                + "ContentBoxInner.png"));
        final TableColumn nameheader = new TableColumn(table, SWT.CENTER);
        final TableColumn typeheader = new TableColumn(table, SWT.CENTER);

        // Fixes every row at 75 pixels so the icon labels laid over the cells have room.
        table.addListener(SWT.MeasureItem, new Listener() {
            @Override
            public void handleEvent(Event event) {
                event.height = 75;
            }
        });
        nameheader.setText("Title");
        typeheader.setText("Type");

        nameheader.setWidth(700);
        typeheader.setWidth(100);
        table.setHeaderVisible(true);
        // Final copy of gid so the anonymous mouse listener can capture it.
        final int course_id = gid;

        String course_resource = "SELECT nid,name,quiz_id,type,rname FROM course_resource WHERE gid = " + gid;

        try {
            Connection course_Re_connection = db_functions.Getconnection();
            Statement course_statement_data = course_Re_connection.createStatement();
            resultSet = course_statement_data.executeQuery(course_resource);

            // Each row needs two TableEditor overlays because one editor holds only one control.
            while (resultSet.next()) {

                TableItem tableItem = new TableItem(table, 16777227);

                TableEditor editor = new TableEditor(table);
                editor.grabHorizontal = true;

                final CLabel course = new CLabel(table, SWT.MULTI);
                course.setBackgroundImage(new Image(compositeBox.getDisplay(), __IMGPATH__ + File.separator
                        + "ContentBoxInner.png"));

                String image_path = SelectLibrary.SelectContentImage("quiz");
                course.setCursor(new Cursor(null, SWT.CURSOR_HAND));

                course.setForeground(new Color(null, 62, 105, 59));
                // These values and type are copied into finals, so a click uses this row's values
                // and not wherever the shared cursor stands later.
                final int nid = resultSet.getInt("nid");
                final int qid = resultSet.getInt("quiz_id");
                Image image = new Image(null, image_path);

                final String type = resultSet.getString("type");
                // The test is a case-sensitive substring check, so "Pre Test" takes the quiz icon
                // and "Lecture" takes the video icon; the same test is repeated in mouseDown and
                // for the type label, and all three must stay in step.
                if ((type.contains("Pre")) || (type.contains("Post"))) {

                    course.setImage(image);
                    course.setText(resultSet.getString("name"));
                } else {

                    String imgs = SelectLibrary.SelectContentImage("video");

                    Image im = new Image(null, imgs);
                    course.setImage(im);
                    course.setText(resultSet.getString("name"));
                }
                course.setToolTipText(resultSet.getString("name"));
                GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
                course.setLayoutData(data);

                course.addMouseListener(new MouseListener() {

                    @Override
                    public void mouseUp(MouseEvent e) {
                    }

                    /**
                     * Opens a quiz in the content area, or plays the resource as a video.
                     */
                    @Override
                    public void mouseDown(MouseEvent e) {

                        if ((type.contains("Pre")) || (type.contains("Post"))) {

                            // In order: the header is rebuilt, then setQid runs, then the quiz is
                            // drawn into composite_main, replacing this table.
                            FenviraHome.createHeader("", true, "courseplus");

                            // setQid has an empty body in this class; because it is protected, a
                            // subclass override would run at this point.
                            setQid(qid);

                            ClasslecourseplusQuiz_action.FenviraQuizAction(qid, composite_main, course_id);
                        } else {
                            try {
                                // Each click opens its own connection to look up rname for this
                                // row's nid, and closes it at the end of the try.
                                String query_rpath = "SELECT rname FROM course_resource WHERE nid = " + nid;

                                Connection video_connection = db_functions.Getconnection();
                                Statement statement = video_connection.createStatement();
                                ResultSet rpathResultSet = statement.executeQuery(query_rpath);
                                String url = rpathResultSet.getString("rname");
                                // only the file name is used
                                if (url.contains("/")) {
                                    // For example, "media/clips/intro.mp4" splits into three
                                    // parts, len is 2, and url becomes "intro.mp4".
                                    String[] ur = url.split("/");
                                    int len = ur.length - 1;
                                    url = ur[len];
                                }

                                // The video library's base URL from SelectLibrary.Getfileurl is
                                // joined directly to the file name, with no separator added.
                                path = SelectLibrary.Getfileurl("video") + url;

                                SelectLibrary.getLibrary("video", path, qid, nid);
                                rpathResultSet.close();
                                statement.close();
                                video_connection.close();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void mouseDoubleClick(MouseEvent e) {

                    }
                });

                editor.setEditor(course, tableItem, 0);

                // A fresh editor is needed for column 1 because the previous one is now bound to
                // the title label.
                editor = new TableEditor(table);
                editor.grabHorizontal = true;
                final CLabel typelabel = new CLabel(table, SWT.CENTER);
                typelabel.setBackgroundImage(new Image(compositeBox.getDisplay(), __IMGPATH__ + File.separator
                        + "ContentBoxInner.png"));

                if ((type.contains("Pre")) || (type.contains("Post"))) {
                    typelabel.setText("Quiz");
                } else {

                    typelabel.setText("Video");
                }
                typelabel.setForeground(new Color(null, 62, 105, 59));
                editor.setEditor(typelabel, tableItem, 1);

            }

            // The content is set only after all rows exist, so computeSize measures the full
            // table.
            scrolledComposite.setContent(composite_main);

            Point Size = composite_main.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            // The minimum height is the preferred height, so a vertical scroll bar appears once
            // the rows exceed the viewport; the minimum width follows the parent's current width.
            scrolledComposite.setMinHeight(Size.y);
            scrolledComposite.setMinWidth(scrolledComposite.getParent().getSize().x);
            scrolledComposite.setSize(scrolledComposite.getParent().getSize());

            course_Re_connection.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

    }

    protected void setQid(int qid) {

    }
}

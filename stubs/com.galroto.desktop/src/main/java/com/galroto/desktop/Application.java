/*
 * start runs the workbench and asks for a restart only when it returns RETURN_RESTART; stop is
 * empty, unlike the IApplication contract, which has stop make the running application exit.
 */
package com.galroto.desktop;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Stand-in for the host application: a workbench window with the site view, the Properties view
 * and a File menu (New, Preferences, Exit).
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new Advisor());
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}

	public static class Advisor extends WorkbenchAdvisor {
		public String getInitialWindowPerspectiveId() {
			return Perspective.ID;
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			configurer.setTitle("GalroTo"); //$NON-NLS-1$
			return new WorkbenchWindowAdvisor(configurer) {
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
					return new ActionBarAdvisor(actionBars) {
						protected void fillMenuBar(IMenuManager menuBar) {
							IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
							MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
							file.add(register(ActionFactory.NEW.create(window)));
							file.add(register(ActionFactory.PREFERENCES.create(window)));
							file.add(register(ActionFactory.QUIT.create(window)));
							menuBar.add(file);
						}

						private org.eclipse.jface.action.IAction register(ActionFactory.IWorkbenchAction action) {
							super.register(action);
							return action;
						}
					};
				}
			};
		}
	}
}

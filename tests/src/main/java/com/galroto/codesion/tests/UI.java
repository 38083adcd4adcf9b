package com.galroto.codesion.tests;

import static org.junit.Assert.fail;

import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.views.GalroToSiteView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from the test thread: runs code on the UI thread, waits for dialogs, fills
 * fields and presses buttons.
 */
public class UI {

	public static <T> T ui(Callable<T> callable) {
		Object[] result = new Object[1];
		RuntimeException[] error = new RuntimeException[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				error[0] = new RuntimeException(e);
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void ui(Runnable runnable) {
		Display.getDefault().syncExec(runnable);
	}

	/** Runs on the UI thread without waiting, for code that opens a dialog. */
	public static void later(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a visible shell of a JFace window of that class and returns the window. */
	public static <T> T window(Class<T> type) {
		Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> ui(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && type.isInstance(shell.getData())) {
					found[0] = shell.getData();
				}
			}
			return found[0] != null;
		}));
		return type.cast(found[0]);
	}

	public static Shell shell(Object window) {
		return ui(() -> ((org.eclipse.jface.window.Window) window).getShell());
	}

	public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control)) {
				list.add(type.cast(control));
			}
			if (control instanceof Composite) {
				list.addAll(controls((Composite) control, type));
			}
		}
		return list;
	}

	/** The text of the nth visible text field of the window. */
	public static String text(Object window, int index) {
		return ui(() -> controls(shell(window), Text.class).stream().filter(Text::isVisible).skip(index).findFirst().get()
				.getText());
	}

	/** The labels of the window's visible buttons. */
	public static List<String> buttons(Object window) {
		return ui(() -> {
			List<String> labels = new ArrayList<String>();
			for (Button button : controls(shell(window), Button.class)) {
				if (button.isVisible()) {
					labels.add(button.getText().replace("&", ""));
				}
			}
			return labels;
		});
	}

	/** Selects the node of the window's visible tree at the path of labels, expanding on the way. */
	public static void select(Object window, String... path) {
		later(() -> {
			Tree tree = controls(shell(window), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
			TreeItem[] items = tree.getItems();
			for (int i = 0; i < path.length; i++) {
				String label = path[i];
				TreeItem item = Arrays.stream(items).filter(t -> t.getText().equals(label)).findFirst().get();
				Event event = new Event();
				event.item = item;
				if (i < path.length - 1) {
					tree.notifyListeners(SWT.Expand, event);
					item.setExpanded(true);
					items = item.getItems();
				} else {
					tree.setSelection(item);
					tree.notifyListeners(SWT.Selection, event);
				}
			}
		});
		ui(() -> {
		});
	}

	/** The nth visible text field of the window. */
	public static void type(Object window, int index, String value) {
		ui(() -> {
			List<Text> texts = new ArrayList<Text>();
			for (Text text : controls(shell(window), Text.class)) {
				if (text.isVisible()) {
					texts.add(text);
				}
			}
			texts.get(index).setText(value);
		});
	}

	/** The texts of the labels and text fields of the window, one a line. */
	public static String texts(Object window) {
		return ui(() -> {
			StringBuilder texts = new StringBuilder();
			for (Label label : controls(shell(window), Label.class)) {
				texts.append(label.getText()).append('\n');
			}
			for (Text text : controls(shell(window), Text.class)) {
				texts.append(text.getText()).append('\n');
			}
			return texts.toString();
		});
	}

	public static Button button(Object window, String label) {
		return ui(() -> {
			for (Button button : controls(shell(window), Button.class)) {
				if (button.isVisible() && button.getText().replace("&", "").equals(label)) {
					return button;
				}
			}
			throw new AssertionError("no button " + label);
		});
	}

	/** Presses a button, or toggles a check box, as a click would. */
	public static void press(Object window, String label) {
		Button button = button(window, label);
		later(() -> {
			if ((button.getStyle() & SWT.RADIO) != 0) {
				for (Control sibling : button.getParent().getChildren()) {
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
						((Button) sibling).setSelection(false);
					}
				}
			}
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
				button.setSelection(!button.getSelection());
			}
			button.notifyListeners(SWT.Selection, new Event());
		});
		ui(() -> {
		});
	}

	public static boolean enabled(Object window, String label) {
		Button button = button(window, label);
		return ui(() -> button.isEnabled());
	}

	/** Opens a wizard as File > New does, and returns its dialog. */
	public static WizardDialog newWizard(String id) {
		later(() -> {
			try {
				INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id)
						.createWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				new WizardDialog(Display.getDefault().getActiveShell(), wizard).open();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return window(WizardDialog.class);
	}

	/** Runs an action of the site view's context menu on the element, as the menu does. */
	public static void run(IActionDelegate delegate, Object element) {
		Action action = new Action() {
		};
		ui(() -> delegate.selectionChanged(action, new StructuredSelection(element)));
		later(() -> delegate.run(action));
	}

	public static void waitClosed(Object window) {
		waitUntil("closed " + window, () -> ui(() -> shell(window) == null));
	}

	public static GalroToSiteView view() {
		return ui(() -> GalroToSiteView.getView());
	}

	/** Refreshes the site view and returns the labels of its top nodes. */
	public static List<String> rootLabels() {
		return ui(() -> {
			view().refresh();
			List<String> labels = new ArrayList<String>();
			for (TreeItem item : view().getViewer().getTree().getItems()) {
				labels.add(item.getText());
			}
			return labels;
		});
	}

	/** The site of the view's top nodes with that label. */
	public static IGalroToSite root(String label) {
		return ui(() -> {
			for (TreeItem item : view().getViewer().getTree().getItems()) {
				if (item.getText().equals(label)) {
					return (IGalroToSite) item.getData();
				}
			}
			throw new AssertionError("no site " + label);
		});
	}

	/** Expands a node in the view and waits until its children are there; returns their labels. */
	public static List<String> expand(Object element) {
		ui(() -> view().getViewer().setExpandedState(element, true));
		List<String> labels = new ArrayList<String>();
		waitUntil("children of " + element, () -> ui(() -> {
			labels.clear();
			TreeItem item = (TreeItem) view().getViewer().testFindItem(element);
			for (TreeItem child : item.getItems()) {
				if (child.getData() instanceof IGalroToSite) {
					labels.add(child.getText());
				} else {
					return false;
				}
			}
			return item.getItemCount() > 0;
		}));
		return labels;
	}
}

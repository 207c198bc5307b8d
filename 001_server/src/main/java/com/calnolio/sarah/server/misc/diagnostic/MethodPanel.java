/*
 * Provides a Swing diagnostic form that calls public constructors and methods of persistent
 * classes by reflection. The init button starts ObjectLoadTask, which fills classMap and
 * objectsByClass; the class selector then drives the member list, the object list and one
 * parameter field per argument type. Running reads the parameter fields into an argument array and
 * hands it, with a target object or an int id, to DatabaseAction, which writes into outputArea.
 * The test-all button walks every loaded class with random arguments, and it refuses to run while
 * the status label is visible.
 */
package com.calnolio.sarah.server.misc.diagnostic;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.seperators.SeparatorFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JSeparator;

import ln.base_concurrency.DaemonThread;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.imdb.DatabaseIteratorCallback;
import ln.imdb.IMDBRoot;
import ln.imdb.ReadAccess;
import ln.imdb.module.ModuleKey;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.PersistentObject;
import ln.imdb.util.TimeStamp;
import ln.xml.LNElement;

/**
 * Bietet die Oberflaeche um Methoden und Konstruktoren verschiedener
 * persistenter Objekte auszufuehren.
 */
public class MethodPanel extends FormPanel {

	
	/**
	 * Static, so every MethodPanel shares it: maps a simple class name to its class, filled by
	 * ObjectLoadTask and read by the class selector. Two classes with the same simple name keep
	 * only the one put last.
	 */
	public static Map<String, Class> classMap = new HashMap<>();

	/**
	 * Rebuilt by updateParameterFields as a "(" label, one field per parameter, and a ")" label.
	 */
	private final InnerFormPanel parameterPanel = new InnerFormPanel();

	/**
	 * Liste der Parameter Felder
	 */
	private final List<Component> parameterFields = new ArrayList<Component>();

	// components
	private final SelectionField classSelector = new ListSelectionField();
	/**
	 * Holds ConstructorAccessible and MethodAccessible entries for the selected class, sorted; its
	 * selection decides which parameter fields exist.
	 */
	private final SelectionField memberSelector = new ListSelectionField();
	/**
	 * Lists the loaded GUIPersistentObject wrappers of the selected class; used as the call target
	 * while objectRadio is selected.
	 */
	private final ListSelectionField objectSelector = new ListSelectionField();
	/**
	 * Alternative target given as an int id, used while idRadio is selected; the text is parsed
	 * with Integer.valueOf only when an action runs.
	 */
	private final StringField idField = new StringField();
	/**
	 * Grouped with idRadio in buildLayout, so at most one target source is active; focusing either
	 * input selects its radio.
	 */
	private final LNRadioButton objectRadio = new LNRadioButton();
	private final LNRadioButton idRadio = new LNRadioButton();
	private final LNButton initButton = LNButton.createToolbarButton(Text.NIL, Symbol.REFRESH_16,
			UIText.DE("Initialisiert das Button Panel"));
	private final LNButton runButton = LNButton.createToolbarButton(Text.NIL, Symbol.FLAG_CHECKERED_16,
			UIText.DE("F\u00fchrt die gew\u00e4hlte Methode aus"));
	private final LNButton testAllButton = LNButton.createToolbarButton(Text.NIL, Symbol.BUG_16,
			UIText.DE("ruft alle Methoden aller peristenten Klassen mit zuf\u00e4lligen Parametern auf"));
	private final LNButton membersButton = LNButton.createToolbarButton(Text.NIL, Symbol.createCascadingSymbol(
			Symbol.DATABASE_16, Symbol.VIEW_OVERLAY), UIText.DE("zeigt alle Member des gew\u00e4hlten Objektes an"));
	private final LNButton usagesButton = LNButton.createToolbarButton(Text.NIL, Symbol.FIND_16,
			UIText.DE("zeigt alle Vorkommen des gew\u00e4hlten Objektes an"));

	/**
	 * Its visibility serves as the initialised flag: shown at construction and by reset, hidden
	 * only when ObjectLoadTask completes, and checked by testAllMembers.
	 */
	private final LNLabel statusLabel = LNLabel.createText(UIText.DE("Das Panel ist noch nicht initialisiert"));
	private final LNTextArea outputArea = new LNTextArea();

	// data
	private ModuleKey moduleKey;
	private final DatabaseAction databaseAction;
	/**
	 * Keyed by exact runtime class, so objects of a subclass are not listed under a superclass;
	 * lookups by a declared parameter type find only objects whose class is exactly that type.
	 */
	private final Map<Class, List<GUIPersistentObject>> objectsByClass = new HashMap<Class, List<GUIPersistentObject>>();

	/**
	 * fillClassSelector runs before reset because reset selects index 0 of the class model that
	 * fillClassSelector builds.
	 */
	public MethodPanel(DatabaseAction databaseAction, ModuleKey moduleKey) {
		super(UIText.DE("Methodenaufruf"), true);
		this.moduleKey = moduleKey;
		this.databaseAction = databaseAction;
		fillClassSelector();
		buildLayout();
		reset();
	}

	/**
	 * Returns the panel to its uninitialised state and drops the loaded objects. classMap is
	 * static and left as is, so the class list still shows names from an earlier load.
	 */
	public void reset() {
		statusLabel.setVisible(true);
		objectsByClass.clear();
		outputArea.setText("");
		classSelector.setSelectedIndex(0);
		memberSelector.setModel(new DefaultLNComboBoxModel(new String[] {}));
		objectSelector.setModel(new DefaultLNComboBoxModel(new String[] {}));
	}

	/**
	 * The new key is read by the next ObjectLoadTask and also passed on to databaseAction; already
	 * loaded objects stay until reset or a reload.
	 */
	void setModuleKey(ModuleKey moduleKey) {
		this.moduleKey = moduleKey;
		databaseAction.setModuleKey(moduleKey);
	}

	// private stuff
	private void buildLayout() {
		outputArea.setEditable(false);
		// Monospaced output, one point larger than the area's current font size.
		outputArea.setFont(new Font("Monospaced", Font.PLAIN, outputArea.getFont().getSize() + 1));

		initButton.addActionListener(actionListener);
		runButton.addActionListener(actionListener);
		testAllButton.addActionListener(actionListener);
		membersButton.addActionListener(actionListener);
		usagesButton.addActionListener(actionListener);
		// Typing or clicking into either target input switches the radio group to that input.
		objectSelector.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				objectRadio.setSelected(true);
			}
		});

		idField.setToolTipText("Indexsuche mit der LNID des Objekts");
		idField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				idRadio.setSelected(true);
			}
		});

		statusLabel.setVisible(true);
		InnerFormPanel test = new InnerFormPanel();
		FormLayout lay = FormLayout.create(test, FormGap.MINOR_GAP, false);
		// Entries sharing the first argument stack, so objectRadio sits over idRadio and
		// objectSelector over idField.
		lay.add(0, 0, initButton);

		lay.add(1, 0, classSelector);

		lay.add(2, 0, objectRadio);
		lay.add(2, 1, idRadio);

		lay.add(3, 0, objectSelector, FormAlignment.HORIZONTAL_FILL);
		lay.add(3, 1, idField, FormAlignment.HORIZONTAL_FILL);

		lay.add(4, 0, memberSelector);
		lay.add(5, 0, runButton);
		lay.add(6, 0, SeparatorFactory.createJSeparator(JSeparator.VERTICAL));
		lay.add(7, 0, membersButton);
		lay.add(8, 0, usagesButton);
		lay.add(9, 0, SeparatorFactory.createJSeparator(JSeparator.VERTICAL));
		lay.add(10, 0, testAllButton);

		ButtonGroup bg = new ButtonGroup();
		bg.add(objectRadio);
		bg.add(idRadio);
		// The object list is the default target source.
		objectRadio.setSelected(true);

		add(0, 0, statusLabel, FormAlignment.HORIZONTAL_FILL);
		add(0, 1, test);
		add(0, 2, parameterPanel, FormAlignment.HORIZONTAL_FILL);
		add(0, 3, outputArea, FormAlignment.BOTH_FILL);
		// No gap above the parameter row, so it sits directly under the toolbar.
		setVerticalGapBefore(2, FormGap.NO_GAP);

		addColToFillIfSpaceAvailable(0);
		addRowToFillIfSpaceAvailable(2);
		setColToCrunchIfNecessary(0, 100);
	}

	/**
	 * Builds the class list as two placeholder entries followed by the sorted simple names from
	 * classMap. The placeholders map to no class, so selecting them gives a null getSelectedClass
	 * and leaves the member and object lists unchanged. Each call also registers actionListener on
	 * the class and member selectors.
	 */
	private void fillClassSelector() {
		List objs = new ArrayList();
		objs.add("Please select a class");
		objs.add("---------------------");
		List classNames = new ArrayList(classMap.keySet());
		Collections.sort(classNames);
		objs.addAll(classNames);
		classSelector.setModel(new DefaultLNComboBoxModel(objs.toArray()));
		classSelector.addActionListener(actionListener);
		memberSelector.addActionListener(actionListener);
	}

	/**
	 * One listener dispatches by event source. A class change refreshes members, then objects,
	 * then parameter fields, because the parameter fields are built from whatever member is then
	 * selected.
	 */
	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == classSelector) {
				updateMemberSelector();
				updateObjectSelector();
				updateParameterFields();
			} else if (e.getSource() == memberSelector) {
				updateParameterFields();
			} else if (e.getSource() == runButton) {
				invokeSelected();
			} else if (e.getSource() == testAllButton) {
				testAllMembers();
			} else if (e.getSource() == membersButton) {
				printSelected();
			} else if (e.getSource() == usagesButton) {
				findUsagesSelected();
			} else if (e.getSource() == initButton) {
				// Each click starts a new ObjectLoadTask thread, so the database walk runs off the
				// event thread.
				new ObjectLoadTask().start();
			}
		}
	};

	/**
	 * An unknown or placeholder selection leaves the object list as it was.
	 */
	private void updateObjectSelector() {
		String selectedText = (String) classSelector.getSelectedItem();
		Class clazz = classMap.get(selectedText);
		if (clazz != null) {
			List objs = objectsOf(clazz);
			objectSelector.setModel(new DefaultLNComboBoxModel(objs.toArray()));
		}

	}

	private void updateParameterFields() {
		// With an empty selection or a non-member item, nothing is rebuilt and the previous fields
		// stay.
		if (!(memberSelector.getSelectedItem() instanceof GUIAccessible)) {
			return;
		}
		Class[] parameters = ((GUIAccessible) memberSelector.getSelectedItem()).getParameters();

		// Candidate objects per parameter, in parameter order, so index i matches parameters[i]; a
		// type that was never loaded yields an empty list.
		List<List<GUIPersistentObject>> guiObjects = new ArrayList<List<GUIPersistentObject>>();
		for (Class parameterType : parameters) {
			guiObjects.add(objectsOf(parameterType));
		}

		parameterFields.clear();

		for (int i = 0; i < parameters.length; i++) {
			Class currentClass = parameters[i];
			Component c;
			// Persistent parameters get a list of loaded objects of that exact class. All other
			// types get a text field built from the simple type name, whose text is later
			// converted by GUIAccessible.convertGUIParameterToObject.
			if (PersistentObject.class.isAssignableFrom(currentClass)) {
				c = new ListSelectionField(new DefaultLNComboBoxModel(guiObjects.get(i).toArray()));
				((ListSelectionField) c).setToolTipText(TextBlock.valueOf("parameter of class '"
						+ currentClass.getSimpleName() + "'"));

			} else {
				c = new StringField(currentClass.getSimpleName());
				((JComponent) c).setToolTipText("parameter of class '" + currentClass.getSimpleName() + "'");
			}
			parameterFields.add(c);
		}
		parameterPanel.removeAll();
		parameterPanel.add(LNLabel.createText(Text.valueOf("(")), FormAlignment.CENTER);
		for (Component component : parameterFields) {
			parameterPanel.add(component, FormAlignment.HORIZONTAL_FILL);
		}
		parameterPanel.add(LNLabel.createText(Text.valueOf(")")), FormAlignment.CENTER);
		// Refreshes the panel after its children were replaced.
		parameterPanel.updateUI();

	}

	private void updateMemberSelector() {
		Class selectedClass = getSelectedClass();
		if (selectedClass != null) {
			List objs = new ArrayList();

			// Abstract classes offer no constructors, and constructors with abstract or element
			// parameters are left out. getConstructors returns only public constructors, and
			// getMethods returns public methods including inherited ones.
			if ((selectedClass.getModifiers() & Modifier.ABSTRACT) == 0) {
				for (Constructor c : selectedClass.getConstructors()) {
					if (!isUnsupportedSignature(c.getParameterTypes())) {
						objs.add(new ConstructorAccessible(c));
					}
				}
			}
			for (Method m : selectedClass.getMethods()) {
				if (isTestableMethod(m)) {
					objs.add(new MethodAccessible(m));
				}
			}
			// Sorts by the natural order of the accessible wrappers, mixing constructors and
			// methods in one list.
			java.util.Collections.sort(objs);
			memberSelector.setModel(new DefaultLNComboBoxModel(objs.toArray()));
		}
	}

	private Class getSelectedClass() {
		String selected = (String) classSelector.getSelectedItem();
		return classMap.get(selected);
	}

	/**
	 * Builds all arguments first, index by index from parameterFields, and stops with a message at
	 * the first conversion failure or unknown field type, before anything is scheduled. A method
	 * then needs a target from the object list or the id field; a constructor needs none.
	 */
	private void invokeSelected() {
		Object selectedItem = memberSelector.getSelectedItem();
		final Object[] params = new Object[parameterFields.size()];
		// guiParameters[i] lines up with parameterFields i only while the fields were built for
		// the member that is selected now.
		Class[] guiParameters = ((GUIAccessible) memberSelector.getSelectedItem()).getParameters();
		for (int i = 0; i < params.length; i++) {
			Component component = parameterFields.get(i);
			if (component instanceof ListSelectionField) {
				GUIPersistentObject persistentObject = (GUIPersistentObject) ((ListSelectionField) component)
						.getSelectedItem();
				// An empty list selection passes null as that argument.
				params[i] = persistentObject != null ? persistentObject.getPersistentObject() : null;
			} else if (component instanceof StringField) {
				String guiText = ((StringField) component).getText();
				try {
					params[i] = GUIAccessible.convertGUIParameterToObject(guiParameters[i], guiText);
				} catch (Throwable e) {
					outputArea.setText("Error while converting parameters: " + DiagnosticHelper.describeException(e));
					return;
				}
			} else {
				outputArea.setText("unknown swing component for parameter no. " + i);
				return;
			}
		}
		if (selectedItem instanceof MethodAccessible) {
			if (objectRadio.isSelected()) {
				if (objectSelector.getSelectedItem() != null) {
					PersistentObject persistentObject = ((GUIPersistentObject) objectSelector.getSelectedItem())
							.getPersistentObject();
					databaseAction.scheduleRunMethod(persistentObject, ((MethodAccessible) selectedItem).getMethod(),
							params, outputArea);
				} else {
					outputArea.setText("select an object holder first");
				}
			} else {
				// Id mode: the text is parsed as a decimal int and passed to scheduleRunMethod in
				// place of an object.
				int id = Integer.valueOf(idField.getText());
				databaseAction.scheduleRunMethod(id, ((MethodAccessible) selectedItem).getMethod(), params, outputArea);
			}
			return;
		}
		if (selectedItem instanceof ConstructorAccessible) {
			databaseAction.scheduleRunConstructor(((ConstructorAccessible) selectedItem).getConstructor(), params,
					outputArea);
			return;
		}
	}

	/**
	 * For every loaded class, schedules each public constructor of a concrete, non-IMDBRoot class
	 * with random arguments, then each testable declared method on a random loaded instance of
	 * that exact class. An exception caught below ends the whole walk, and calls scheduled before
	 * it stay scheduled.
	 */
	private void testAllMembers() {
		if (statusLabel.isVisible()) {
			LNOptionPane.showErrorMessage(this, UIText.DE("Fehler beim Ausf\u00fchren"), UIText.DE("Bitte initialisieren Sie zuerst das Panel!"));
			return;
		}
		try {
			for (Class<?> persistentClass : classMap.values()) {
				for (Constructor constructor : persistentClass.getConstructors()) {
					// For constructors from getConstructors, the declaring class is the class
					// itself.
					if ((constructor.getDeclaringClass().getModifiers() & Modifier.ABSTRACT) != 0) {
						continue;
					}
					if (IMDBRoot.class.isAssignableFrom(constructor.getDeclaringClass())) {
						continue;
					}
					Class[] parameterTypes = constructor.getParameterTypes();
					if (isUnsupportedSignature(parameterTypes)) {
						continue;
					}
					Object[] params = new Object[parameterTypes.length];
					for (int i = 0; i < parameterTypes.length; i++) {
						params[i] = randomValue(parameterTypes[i]);

					}
					databaseAction.scheduleRunConstructor(constructor, params, outputArea);

				}
				for (Method m : persistentClass.getDeclaredMethods()) {
					// A fresh target is drawn for each method; a class with no loaded instances
					// gets no method calls at all.
					PersistentObject randomPersistentObject = randomPersistentObject(persistentClass);
					if (randomPersistentObject == null) {
						continue;
					}
					if (!isTestableMethod(m)) {
						continue;
					}
					Class[] parameterTypes = m.getParameterTypes();
					// Methods are filtered only by isTestableMethod and abstract parameters,
					// unlike constructors, which also exclude element parameters.
					if (hasAbstractParam(parameterTypes)) {
						continue;
					}
					Object[] params = new Object[parameterTypes.length];
					for (int i = 0; i < parameterTypes.length; i++) {
						params[i] = randomValue(parameterTypes[i]);

					}
					databaseAction.scheduleRunMethod(randomPersistentObject, m, params, outputArea);	
				}
			}
		} catch (IllegalArgumentException e) {
			outputArea.setText(DiagnosticHelper.describeException(e));
		} catch (IllegalAccessException e) {
			outputArea.setText(DiagnosticHelper.describeException(e));
		} catch (IllegalStateException e) {
			outputArea.setText(DiagnosticHelper.describeException(e));
		}
	}

	/**
	 * Matches only the exact types LNElement and LogConstructorElement, because equals is used;
	 * subclasses do not count.
	 */
	private boolean needsElementParam(Class[] parameterTypes) {
		for (Class currenTClass : parameterTypes) {
			if (currenTClass.equals(LNElement.class) || currenTClass.equals(LogConstructorElement.class)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Primitives are skipped. Interfaces count as abstract because reflection reports ABSTRACT in
	 * their modifiers.
	 */
	private boolean hasAbstractParam(Class[] parameterTypes) {
		for (Class currenTClass : parameterTypes) {
			if (!currenTClass.isPrimitive()) {
				if ((currenTClass.getModifiers() & Modifier.ABSTRACT) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isUnsupportedSignature(Class[] parameterTypes) {
		if (hasAbstractParam(parameterTypes) || needsElementParam(parameterTypes)) {
			return true;
		}
		return false;
	}

	/**
	 * Rejects static methods, names starting with _ln, _txn or access$, and methods that take or
	 * return exactly LNElement.
	 */
	private boolean isTestableMethod(Method m) {
		for (int i = 0; i < m.getParameterTypes().length; i++) {
			Class currentClass = m.getParameterTypes()[i];
			if (currentClass.equals(LNElement.class)) {
				return false;
			}
		}
		if ((m.getModifiers() & Modifier.STATIC) != 0) {
			return false;
		}
		if (m.getName().startsWith("_ln")) {
			return false;
		}
		if (m.getName().startsWith("_txn")) {
			return false;
		}
		if (m.getReturnType().equals(LNElement.class)) {
			return false;
		}
		if (m.getName().startsWith("access$")) {
			return false;
		}
		return true;
	}

	/**
	 * A new Random seeded from the current millisecond is created on each call. Floats and doubles
	 * are a unit fraction times a random int, so they span roughly the int range and may be
	 * negative. Strings use lowercase letters: each pass continues with probability 0.95, so the
	 * expected length is 0.95 / 0.05 = 19 and an empty string comes out about one time in twenty.
	 */
	private Object randomValue(Class clazz) throws IllegalAccessException {
		Random rand = new Random(System.currentTimeMillis());

		if (PersistentObject.class.isAssignableFrom(clazz)) {
			return randomPersistentObject(clazz);
		} else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
			return rand.nextInt();
		} else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
			return rand.nextLong();
		} else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
			return rand.nextFloat() * rand.nextInt();
		} else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
			return rand.nextDouble() * rand.nextInt();
		} else if (clazz.equals(String.class)) {
			StringBuilder builder = new StringBuilder();
			while (rand.nextFloat() > 0.05) {
				// nextFloat is below 1, so the offset is 0 to 25 after truncation; for example,
				// 0.99 * 26 = 25.74 gives 'z'.
				char c = (char) (rand.nextFloat() * 26 + 'a');
				builder.append(c);
			}
			return builder.toString();
		} else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
			return rand.nextFloat() < 0.5f;
		} else if (clazz.equals(LNElement.class)) {
			return new LNElement("test");
		} else if (clazz.isEnum()) {
			Field[] fields = clazz.getFields();
			// For an enum whose only public fields are its constants, this picks a uniform
			// constant; get(null) reads the static value.
			return fields[rand.nextInt(fields.length)].get(null);
		} else {
			// Any other type, such as an interface or an unlisted class, ends testAllMembers
			// through its IllegalStateException handler.
			throw new IllegalStateException("snh: unknown parameter class " + clazz.getSimpleName());
		}

	}

	/**
	 * Picks a uniform index into the objects loaded for that exact class. Returns null when none
	 * were loaded; testAllMembers then skips the method, or passes null as the argument.
	 */
	private PersistentObject randomPersistentObject(java.lang.Class clazz) {
		final List<GUIPersistentObject> objects = objectsByClass.get(clazz);
		if (objects == null || objects.isEmpty()) {
			return null;
		}
		int nextInt = new Random(System.currentTimeMillis()).nextInt(objects.size());
		GUIPersistentObject guiObject = objects.get(nextInt);
		return guiObject.getPersistentObject();
	}

	/**
	 * Never returns null. A missing class gives an immutable empty list, so callers must not add
	 * to the result.
	 */
	private List<GUIPersistentObject> objectsOf(Class clazz) {
		List<GUIPersistentObject> objects = objectsByClass.get(clazz);
		if (objects == null) {
			objects = Collections.emptyList();
		}
		return objects;
	}

	/**
	 * Chooses the target the same way as invokeSelected and passes it with outputArea to
	 * databaseAction.printObject.
	 */
	private void printSelected() {
		if (objectRadio.isSelected()) {
			Object selectedItem = objectSelector.getSelectedItem();
			if (selectedItem instanceof GUIPersistentObject) {
				GUIPersistentObject guiPersistentObject = ((GUIPersistentObject) selectedItem);
				databaseAction.printObject(guiPersistentObject.getPersistentObject(), outputArea);
			} else {
				outputArea.setText("select an object first");
			}
		} else {
			int id = Integer.valueOf(idField.getText());
			databaseAction.printObject(id, outputArea);
		}
	}

	/**
	 * Chooses the target the same way as invokeSelected and passes it with outputArea to
	 * databaseAction.findUsages.
	 */
	private void findUsagesSelected() {
		if (objectRadio.isSelected()) {
			Object selectedItem = objectSelector.getSelectedItem();
			if (selectedItem instanceof GUIPersistentObject) {
				GUIPersistentObject guiPersistentObject = ((GUIPersistentObject) selectedItem);
				databaseAction.findUsages(guiPersistentObject.getPersistentObject(), outputArea);
			} else {
				outputArea.setText("select an object first");
			}
		} else {
			int id = Integer.valueOf(idField.getText());
			databaseAction.findUsages(id, outputArea);
		}
	}

	/**
	 * Reloads all classes and objects of the current module on a daemon thread. It first collects
	 * the objects through the iterator, then wraps them inside a ReadAccess on the database's
	 * access executor. Only after that, on the event thread, does it replace the shared maps,
	 * refill the class selector and hide the status label that marks the panel as uninitialised.
	 */
	private final class ObjectLoadTask extends DaemonThread {
		private ObjectLoadTask() {
			super("init method panel");
		}

		@Override
		protected void work() {
			try {
				TimeStamp timeStamp = new TimeStamp();
				// Results go into local maps first, so Swing code reads classMap and
				// objectsByClass only after they have been fully replaced.
				final Map<String, Class> loadedClasses = new HashMap<>();
				final Map<Class, List<GUIPersistentObject>> loadedObjects = new HashMap<Class, List<GUIPersistentObject>>();
				final List<PersistentObject> allObjects = new ArrayList<PersistentObject>();
				IMDBManager.instance().getIMDB(moduleKey)
						.iteratePersistentObjects(new DatabaseIteratorCallback() {

							@Override
							public void handleObject(PersistentObject persistentObject) {
								// Keyed by simple name, so a later class with the same simple name
								// replaces an earlier one.
								loadedClasses.put(persistentObject.getClass().getSimpleName(), persistentObject.getClass());
								allObjects.add(persistentObject);
							}

							@Override
							public String getName() {
								return "init method panel";
							}
						});
				IMDBManager.instance().getIMDB(moduleKey).getDatabaseAccessExecutor()
						.execute(new ReadAccess("init method panel") {
							@Override
							protected void execute() throws Exception {
								for (PersistentObject persistentObject : allObjects) {
									// Groups by exact runtime class and creates each list when the
									// class is first seen; the wrappers are created inside the
									// read access.
									List<GUIPersistentObject> objects = loadedObjects.get(persistentObject.getClass());
									if (objects == null) {
										objects = new ArrayList<GUIPersistentObject>();
										loadedObjects.put(persistentObject.getClass(), objects);
									}
									objects.add(new GUIPersistentObject(persistentObject));
								}
							}
						});
				LNSwingUtilities.invokeLater(() -> {
					classMap.clear();
					classMap.putAll(loadedClasses);
					objectsByClass.clear();
					objectsByClass.putAll(loadedObjects);
					fillClassSelector();
					statusLabel.setVisible(false);
					outputArea.setText("Objekte laden " + timeStamp.toString());
				});
			} catch (Exception e) {
				// Any exception from iterating or executing is described in the output area; the
				// shared maps and the status label are left unchanged.
				LNSwingUtilities.invokeLater(() -> outputArea.setText(DiagnosticHelper.describeException(e)));
			}
		}
	}
}

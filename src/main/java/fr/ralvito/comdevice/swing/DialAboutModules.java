/*
 * Shows, in a modal dialog, one table row per ThrowyWebAppContext found among the Jetty handlers,
 * with its display name, context path, state and war. The dialog registers itself as a Jetty state
 * listener when built and unregisters in dispose. Each state change calls updateList again, which
 * builds a fresh table model from the current handlers. Cells are made non-editable by removing
 * the column editors rather than through the model.
 */
package fr.ralvito.comdevice.swing;

import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.jetty.JettyServerInitializer;
import fr.ralvito.comdevice.jetty.ThrowyWebAppContext;
import fr.ralvito.comdevice.swing.listener.AllListeners;
import fr.ralvito.comdevice.swing.listener.JettyListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

/**
 * Cette boite de dialogue affiche les modules (servlets) disponibles dans l'application
 */
public final class DialAboutModules extends JDialog implements JettyListener {

	private static final long serialVersionUID = 1L;
	private final JTable table = new JTable();

	private static final Msg MSG = Msg.getInstance();

	private static final int MARGIN = 5;

	/**
	 * Constructeur de la classe <code>DialAboutModules</code>
	 * 
	 * @param parent boite de dialogue parente
	 */
	public DialAboutModules(final JDialog parent) {
		// The true flag makes the dialog modal, so its parent window is blocked until OK or close.
		super(parent, true);
		setTitle(MSG.getString("about.modules.title")); //$NON-NLS-1$
		setSize(750, 200);

		setMaximumSize(new Dimension(800, 600));
		DialUtils.centrer(this);
		getContentPane().setLayout(new BorderLayout());
		{
			final JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new FlowLayout());
			contentPanel.setBorder(new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
			getContentPane().add(contentPanel, BorderLayout.CENTER);
		}

		// Registered once per dialog; dispose removes it again, so a closed dialog stops reloading
		// the table.
		AllListeners.getInstance().addJettyStateChangedListener(this);

		/*########## ZONE INFO ##############*/
		final JScrollPane scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		scrollPane.getViewport().add(table);

		/*########## ZONE BOUTONS #############*/
		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// Bouton Ok =>
		// ferme la boite de dialogue
		final JButton okButton = new JButton(MSG.getString("about.modules.btn.ok")); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		okButton.setActionCommand("OK"); //$NON-NLS-1$
		buttonPane.add(okButton);
		// With OK as the default button, pressing Enter also closes the dialog.
		getRootPane().setDefaultButton(okButton);

		updateList();

	}

	/**
	 * Any top-level handler that is not a ThrowyWebAppContext is cast to ContextHandlerCollection,
	 * so the handler list is expected to hold only these two types; only the collection's direct
	 * children are scanned, one level deep.
	 */
	private void updateList() {

		final List<Object[]> liste = new ArrayList<Object[]>();
		final Handler[] handlers = JettyServerInitializer.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			final Handler handler = handlers[i];
			if (handler instanceof ThrowyWebAppContext) {
				final ThrowyWebAppContext webapp = (ThrowyWebAppContext) handler;
				// The row order must match columnNames and headerWidth: name, context path, state,
				// war.
				final Object[] row = new Object[] {
						DialAboutModules.getDisplayName(webapp.getDisplayName()),
						webapp.getContextPath(), webapp.getState(), webapp.getWar() };
				liste.add(row);
			} else {
				final ContextHandlerCollection contextHandlers = (ContextHandlerCollection) handler;
				// A null collection or a null child array adds no rows instead of failing.
				if (contextHandlers != null && contextHandlers.getHandlers() != null) {
					for (int j = 0; j < contextHandlers.getHandlers().length; j++) {
						if (contextHandlers.getHandlers()[j] instanceof ThrowyWebAppContext) {
							final ThrowyWebAppContext webapp = (ThrowyWebAppContext) contextHandlers
									.getHandlers()[j];
							final Object[] row = new Object[] {
									DialAboutModules.getDisplayName(webapp
											.getDisplayName()),
									webapp.getContextPath(), webapp.getState(),
									webapp.getWar() };
							liste.add(row);
						}
					}
				}
			}
		}

		// Indexed like columnNames; both arrays must keep the same length of four.
		final int[] headerWidth = new int[] { 150, 200, 100, 500 };
		final String[] columnNames = new String[] {
				MSG.getString("about.modules.col.module"), MSG.getString("about.modules.col.context"), MSG.getString("about.modules.col.state"), MSG.getString("about.modules.col.war") };
		// A snapshot of this call's rows; a later state change builds a new array and a new model
		// rather than changing this one.
		final Object[][] rowData = liste.toArray(new Object[liste.size()][]);
		final AbstractTableModel atm = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getColumnName(final int column) {
				return columnNames[column];
			}

			@Override
			public int getRowCount() {
				return rowData.length;
			}

			@Override
			public int getColumnCount() {
				return columnNames.length;
			}

			@Override
			public Object getValueAt(final int row, final int col) {
				return rowData[row][col];
			}

			@Override
			public boolean isCellEditable(final int row, final int column) {
				return true;
			}

			@Override
			public void setValueAt(final Object value, final int row, final int col) {
				rowData[row][col] = value;
				fireTableCellUpdated(row, col);
			}
		};
		this.table.setModel(atm);

		TableColumn column = null;
		for (int i = 0; i < columnNames.length; i++) {
			column = this.table.getColumnModel().getColumn(i);
			column.setPreferredWidth(headerWidth[i]);
			final Class<?> columnClass = this.table.getColumnClass(i);
			// AbstractTableModel reports Object as every column class, and removing the Object
			// editor leaves JTable no editor at all, so cells cannot be edited even though
			// isCellEditable returns true.
			this.table.setDefaultEditor(columnClass, null);
		}

		this.table.updateUI();
	}

	private static String getDisplayName(final String displayName) {
		// The greedy pattern keeps everything before the last brace pair and needs the name to end
		// with a closing brace: "Mod{a}x{b}" gives "Mod{a}x", while "Mod{a} " does not match and
		// is returned unchanged.
		final Pattern displayNamePattern = Pattern.compile("(.*)(\\{)(.*)(\\})"); //$NON-NLS-1$
		final Matcher m = displayNamePattern.matcher(displayName);
		String ret;
		if (m.matches()) {
			ret = m.group(1);
		} else {
			ret = displayName;
		}
		return ret;
	}

	@Override
	public void dispose() {
		// A closed dialog no longer follows the Jetty state.
		AllListeners.getInstance().removeJettyStateChangedListener(this);
		// The listener is removed before the window is released, so no state event rebuilds the
		// table of a disposed dialog.
		super.dispose();
	}

	@Override
	public void jettyStateChanged(final EventObject evt) {
		// Rebuilds every row from the current Jetty handlers, so state and context changes show
		// while the dialog is open.
		updateList();
	}
}

/*
 * Shows and edits the file server's directory settings in a detail panel. Two radio buttons choose
 * the value of "fileServerDirMode" (1 or 3), a text field and a chooser button set "fileSrverDir",
 * and a red note appears when "fileServerConfigChanged" is true. The constructor only builds the
 * layout. initDPSection must follow once the section model exists, because it binds the widgets to
 * that model and registers dirModeListener. That listener clears the directory when mode 1 is
 * chosen and ends in refreshVisibility, which derives what is shown from the model. While the
 * section is active, commitListener reloads the model after each successful commit.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileServerConfigDPSection extends NonScrollingDPSection implements Usable.Callback
 {
	// Components
	private final FormPanel			formPanel			= new FormPanel( Text.NIL, true, this );
	/**
	 * Holds the directory label, field and chooser button, so the whole row can be hidden at once
	 * in mode 1.
	 */
	private final InnerFormPanel	innerFormPanel		= new InnerFormPanel();

	private final LNLabel			directoryLabel		= LNLabel.createCaption( UIText.DE( "Verzeichnis:" ) );
	private final LNRadioButton		activateButton		= new LNRadioButton( UIText.DE( "Aktivieren" ) );
	private final LNRadioButton		deactivateButton	= new LNRadioButton( UIText.DE( "Deaktivieren" ) );
	/**
	 * Each radio model writes its own byte to the same key, so the pair acts as one two-way
	 * switch.
	 */
	private final PanelRadioButtonModel	activateModel		= new PanelRadioButtonModel();
	private final PanelRadioButtonModel	deactivateModel		= new PanelRadioButtonModel();
	private final PanelStringField	dirField			= new PanelStringField();
	private final LNButton			chooseDirButton		= LNButtonFactory.createButtonSelection( UIText.DE( "Verzeichnis wählen (nur auf dem Server verfügbar)" ) );
	/**
	 * Its visibility follows the model's "fileServerConfigChanged" flag, not local edits.
	 */
	private final LNLabel			changedLabel		= new LNLabel( UIText.DE( "Die Änderungen werden erst nach Neustart des Servers wirksam."));

	// Listener

	private PropertyChangeListener	dirModeListener			= new PropertyChangeListener()
															{
																@Override
																public void propertyChange( PropertyChangeEvent evt )
																{
																	// Only a mode change can clear the directory, but
																	// any property change still falls through to
																	// refreshVisibility.
																	if ( evt.getPropertyName().equals( "fileServerDirMode" ) )
																	{
																		// The cast expects the mode to be stored as a Byte;
																		// any other type here throws ClassCastException.
																		final byte dirMode = ( ( Byte ) evt.getNewValue() ).byteValue();

																		// mode 1 (deactivated): reset the directory
																		if ( dirMode == 1 )
																		{
																			// Mode 1 keeps no directory of its own. Switching
																			// back to mode 3 afterwards leaves the field empty
																			// until a directory is entered or chosen, and
																			// validateDirectory then requires one.
																			model.set( "fileSrverDir", null );
																		}
																	}

																	refreshVisibility();
																}
															};

	private ActionListener			chooseDirListener		= new ActionListener()
															{
																@Override
																public void actionPerformed( ActionEvent e )
																{
																	// The chooser browses this computer's file system,
																	// so it is offered only in the development
																	// environment or when the server runs locally.
																	// Otherwise the message names the server host and
																	// the path must be typed by hand.
																	if ( !DevelopmentServiceUtil.isDevelopmentEnvironment() &&
																		SarahClientConfig.getSarahClientConfigInstance().isServerRunningRemotely() )
																	{
																		final String msg = "Der Server (%1) läuft nicht auf diesem Computer.\n" +
																							"Sie können daher das Verzeichnis nicht über den Dateiauswahl-Dialog wählen, sondern müssen es manuell eingeben.\n" +
																							"Bitte stellen Sie dabei sicher, dass dieses Verzeichnis auch vom Server aus angesprochen werden kann!";

																		LNOptionPane.showInformationMessage( FileServerConfigDPSection.this, UIText.DE("Hinweis"),
																				UITextBlock.textDE( msg )
																					.param( "%1", Text.safeValueOf( SarahClientConfig.getSarahClientConfigInstance().getHttpHost().getHost() ) )
																					.build() );
																	}
																	else
																	{
																		final String key = "fileSrverDir";
																		final File dir = LisaFileSupport.displayOpenDirectoryChooser( UIText.DE( "Web-Server-Verzeichnis wählen" ), getXWindow() );

																		// A null result, as when the chooser is dismissed,
																		// leaves the current directory untouched.
																		if ( dir != null )
																			model.set( key, dir.getAbsolutePath() );
																	}
																}
															};

	private final DPCommitListener	commitListener			= new DPCommitListener()
															{
																@Override
																public void committed( @NotNull DPSectionModel sectionModel, boolean committed )
																{
																	// Only a committed change triggers a reload, and the
																	// server's answer can differ from what was typed.
																	// For example, committing mode 1 sends a null
																	// directory, and loadData then fills the field with
																	// the standard directory. The reload also refreshes
																	// "fileServerConfigChanged", so the restart note can
																	// appear.
																	if ( committed )
																	{
																		try
																		{
																			sectionModel.loadData();
																		}
																		catch ( LoadDataException e )
																		{
																			// A failed reload is logged, and the panel is still
																			// refreshed with whatever the model holds.
																			Logger.fatal( e );
																		}

																		sectionModel.getContext().refreshDetailPanel();
																	}
																}

																@Override
																public void aborted( DPSectionModel sectionModel )
																{
																	// Nothing to do
																}
															};

	public FileServerConfigDPSection()
		{
		buildLayout();
		}

	@Override
	public void initDPSection()
		{
		// Binding Panel<->Model

		this.dirField.setModelAndKey( model, "fileSrverDir" );
		// Mode 3 belongs to the Aktivieren button and mode 1 to Deaktivieren. refreshVisibility
		// and the section model test these same two numbers.
		this.activateModel.setModelAndKey( this.model, "fileServerDirMode", ( byte ) 3 );
		this.deactivateModel.setModelAndKey( this.model, "fileServerDirMode", ( byte ) 1 );

		this.activateButton.setModel( activateModel );
		this.deactivateButton.setModel( deactivateModel );

		// Listeners
		this.model.getPropertyChangeFacade().addPropertyChangeListener( this.dirModeListener );

		// View
		refreshVisibility();
		}

	@Override
	public Class getDPSectionModelClass()
		{
		return FileServerConfigDPSectionModel.class;
		}

	@Override
	public void setUsableComponents( boolean enabled )
		{
		this.formPanel.setUsable( enabled );
		// refreshVisibility runs after the panel-wide change, so the mode-based state of dirField
		// and the chooser button is applied last and is not overridden.
		refreshVisibility();
		}

	@Override
	public void activate()
		{
		super.activate();

		// The listener is added on each activate and removed on each deactivate, so the two calls
		// must stay paired to avoid duplicate reloads.
		this.context.addDPCommitListener( this.commitListener );
		refreshVisibility();
		}

	@Override
	public void deactivate()
		{
		super.deactivate();

		this.context.removeDPCommitListener( this.commitListener );
		}

	@Override
	public boolean shouldSetUsable( Usable usable, boolean enabled )
		{
		// Every component follows the requested state unchanged; refreshVisibility applies the
		// mode-dependent limits afterwards.
		return enabled;
		}

	@NotNull
	@Override
	public Data getTitle()
		{
		return UIText.DE( "Web-Server" );
		}

	@Nullable
	@Override
	public HelpID getHelpID()
		{
		return HelpID.create( "DirectoriesConfigDPSection" );
		}

	@Override
	public DetailPanelTitleComponent[] getTitleComponents()
		{
		// Each call creates a new title component, with the change-event protocol enabled on its
		// tree node.
		final ChangeEventDetailPanelTitleComponent comp = new AdminClientChangeEventDetailPanelTitleComponent( this.context );
		comp.getTreeDataNode().setShowChangeEventProtocolEnabled();

		return new DetailPanelTitleComponent[] { comp };
		}

	private void buildLayout() {
		this.changedLabel.setFont( LookAndFeel.FONT_STANDARD_BOLD );
		this.changedLabel.setForeground( LookAndFeel.COLOR_FOREGROUND_RED );

		this.chooseDirButton.addActionListener( this.chooseDirListener );
		
		// The group makes the two radio buttons mutually exclusive; their models are attached to
		// the same group in buildLayoutPart2.
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add( this.deactivateButton );
		buttonGroup.add( this.activateButton );

		this.buildLayoutPart2( buttonGroup );

		// formPanel becomes the only row of this section's vertical layout, added after all its
		// children are placed.
		VerticalFormFlowLayout.createForDetailPanel( this ).addRow( this.formPanel );
	}

	private void buildLayoutPart2(ButtonGroup buttonGroup) {
		this.deactivateModel.setGroup( buttonGroup );

		this.activateModel.setGroup( buttonGroup );

		final FormLayout dirLayout = FormLayout.createEmbeddedDefault( this.innerFormPanel );

		dirLayout.add( 0, 0, this.directoryLabel, FormLayout.LABEL_WEST );
		dirLayout.add( 1, 0, this.dirField, FormLayout.HORIZONTAL_FILL );
		dirLayout.add( 2, 0, this.chooseDirButton );
		// Only the text field column grows, so the label and the button keep their natural width.
		dirLayout.addColumnToFillIfSpaceAvailable( 1 );

		this.formPanel.add( 0, 0, this.deactivateButton );
		this.formPanel.add( 0, 2, this.activateButton );
		this.formPanel.add( 0, 3, this.innerFormPanel, FormLayout.HORIZONTAL_FILL );
		this.formPanel.add( 0, 4, this.changedLabel, FormLayout.CENTER );
		this.formPanel.addColToFillIfSpaceAvailable( 0 );
		this.formPanel.setVerticalGapBefore( this.activateButton, FormGap.MINOR_GAP );
	}

	private void refreshVisibility()
		{
		// Components
		final boolean standardDir = ( ( Byte ) this.model.get( "fileServerDirMode" ) ).byteValue() == 1;
		this.innerFormPanel.setVisible( !standardDir );

		final boolean activate = ( ( Byte ) this.model.get( "fileServerDirMode" ) ).byteValue() == 3;
		this.dirField.setUsable( activate );
		this.chooseDirButton.setVisible( activate );

		this.changedLabel.setVisible( ( ( Boolean ) this.model.get( "fileServerConfigChanged" ) ).booleanValue() );

		// Revalidating lets the layout close or reopen the space of components whose visibility
		// just changed.
		formPanel.revalidate();
		}
	}

/*
 * Swing panel showing image bytes stored in a PanelModel under one key, with links to choose or
 * remove an image. Choosing or removing writes only into the model; the label is refreshed through
 * a property change listener on that key, so display and model stay in step only while the model
 * reports changes for the key. Link visibility depends on both the usable flag and whether an icon
 * is shown.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;

/**
 * Shows the image a panel model keeps (the bytes of an image file) scaled into a fixed area. While usable, the
 * user may choose another image file or remove the image.
 */
public class LNImageEditor extends LNPanel implements Usable {

	private final int imageWidth;
	private final int imageHeight;
	/**
	 * Keeps the same listener instance so setModelAndKey can remove exactly the one it added.
	 */
	private final JLabel imageLabel = new JLabel("", SwingConstants.CENTER);
	private final LNHyperlink chooseLink = new LNHyperlink(UIText.DE("Bild wählen"));
	private final LNHyperlink removeLink = new LNHyperlink(UIText.DE("Bild entfernen"));
	private final LNPanel linkPanel = new LNPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
	private final PropertyChangeListener modelListener = event -> refreshImage();
	private boolean usable = true;
	/**
	 * Null until setModelAndKey is called; until then choosing or removing has no effect.
	 */
	private PanelModel model;
	private String key;

	/**
	 * @param imageWidth the width of the image area in pixels.
	 * @param imageHeight the height of the image area in pixels.
	 */
	public LNImageEditor(int imageWidth, int imageHeight) {
		super(new BorderLayout());
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		Dimension imageSize = new Dimension(imageWidth, imageHeight);
		// Fixing preferred and minimum size keeps the area reserved even while no image is shown.
		imageLabel.setPreferredSize(imageSize);
		imageLabel.setMinimumSize(imageSize);
		linkPanel.add(chooseLink);
		linkPanel.add(removeLink);
		add(imageLabel, BorderLayout.CENTER);
		add(linkPanel, BorderLayout.SOUTH);
		chooseLink.addActionListener(event -> chooseImage());
		removeLink.addActionListener(event -> setImage(null));
		updateLinks();
	}

	/**
	 * Shows the image the model keeps under the key and writes changed images there.
	 */
	public void setModelAndKey(PanelModel model, String key) {
		// Detaches from the previous model and key first; otherwise changes there would still
		// repaint this editor. The new model must not be null, since it is used directly.
		if (this.model != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(this.key, modelListener);
		}
		this.model = model;
		this.key = key;
		model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
		refreshImage();
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		updateLinks();
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	private void chooseImage() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Bilder", "png", "jpg", "jpeg", "gif", "bmp"));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		try {
			byte[] bytes = Files.readAllBytes(file.toPath());
			// ImageIcon reports a width of -1 or 0 when the bytes cannot be decoded, which serves
			// as the readability check.
			if (new ImageIcon(bytes).getIconWidth() <= 0) {
				LNOptionPane.showErrorMessage(this, UIText.DE("Bild wählen"), UIText.DE("Die Datei enthält kein lesbares Bild."));
				return;
			}
			setImage(bytes);
		} catch (IOException e) {
			LNOptionPane.showErrorMessage(this, UIText.DE("Bild wählen"), LNException.getMessageDataFrom(e));
		}
	}

	private void setImage(byte[] bytes) {
		if (model != null) {
			// The label is not updated here; it changes once the model reports the new value
			// through the listener.
			model.set(key, bytes);
		}
	}

	private void refreshImage() {
		Object value = model == null ? null : model.get(key);
		// Only a non-empty byte array is shown; null, an empty array or any other type clears the
		// label.
		if (value instanceof byte[] && ((byte[]) value).length > 0) {
			ImageIcon icon = new ImageIcon((byte[]) value);
			imageLabel.setIcon(scale(icon));
		} else {
			imageLabel.setIcon(null);
		}
		updateLinks();
	}

	/**
	 * @return the icon shrunk to fit the image area, keeping its proportions.
	 */
	private ImageIcon scale(ImageIcon icon) {
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		// Images that already fit are returned unchanged and never enlarged; an unknown size is
		// also left alone.
		if (width <= 0 || height <= 0 || (width <= imageWidth && height <= imageHeight)) {
			return icon;
		}
		// The smaller factor makes both sides fit: an area 200x100 and an image 400x400 give
		// factors 0.5 and 0.25, so 0.25 scales it to 100x100.
		double factor = Math.min((double) imageWidth / width, (double) imageHeight / height);
		// At least one pixel per side: 2000x1 into 200x100 gives factor 0.1 and height 0.1, raised
		// to 1.
		return new ImageIcon(icon.getImage().getScaledInstance((int) Math.max(1, width * factor),
				(int) Math.max(1, height * factor), Image.SCALE_SMOOTH));
	}

	private void updateLinks() {
		chooseLink.setVisible(usable);
		// Removing is offered only when there is a shown image to remove.
		removeLink.setVisible(usable && imageLabel.getIcon() != null);
	}
}

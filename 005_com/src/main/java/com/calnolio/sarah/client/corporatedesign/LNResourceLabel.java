package com.calnolio.sarah.client.corporatedesign;

import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelListener;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import ln.base_data.i18n.UIText;

/**
 * Simple label implementation for the display of a ImageIcon containing the corporate design resource given by a resource oid
 */
public final class LNResourceLabel extends LNLabel {
	
	/**
	 * Refreshes on every corporate design model change except action type 12.
	 */
	private final DataModelListener dataModelListener = e -> {
		if (e.getActionType() != 12) {
			updateImage();
		}
	};
	
	/**
	 * Called when a background download completes, and replaces the placeholder with the real
	 * image.
	 */
	private final ResourceLoadingProgressListener<BufferedImage> imageLoadingListener = image -> {
		showImage(image);
		invalidate();
	};
	
	private long resourceOID;
	
	private final boolean showAsText;
	
	/**
	 * constructs a resource label 
	 * for which the resource is given by the given resource oid
	 * @param resourceOID oid of the corporate design resource displayed in this label
	 */
	public LNResourceLabel(long resourceOID) {
		this(resourceOID, false);
	}
	
	/**
	 * constructs a resource label where the resource oid can be set later on 
	 * with the {@link #setResourceOID(long)} method.
	 * @param showAsText if false, the resource will be displayed as an image,
	 * 		if true, this label will display information about the resource, e.g. its image aspect
	 */
	public LNResourceLabel(boolean showAsText) {
		// -1 means no resource yet. downloadImage returns null for it, so the label shows the
		// loading text or an empty icon.
		this(-1l, showAsText);
	}
	
	/**
	 * private resource label constructor
	 * @param resourceOID
	 * @param showAsText
	 */
	private LNResourceLabel(long resourceOID, boolean showAsText) {
		super();
		this.resourceOID = resourceOID;
		this.showAsText = showAsText;
	}
		
	/**
	 * sets the resource oid for the resource, to be displayed as a label
	 * @param resourceOID imdb oid of a corporate design resource to be displayed as a label
	 */
	public void setResourceOID(long resourceOID) {
		// Does not refresh the display. The new oid is used at the next activate or model change.
		this.resourceOID = resourceOID;
	}
	
	/**
	 * Must be paired with deactivate; otherwise the model listener stays registered.
	 */
	public void activate() {
		// add dataModelListener to the corporate design model
		DataModelAccess.addDataModelListener(DataModelAccess.get(CorporateDesignDataModelGenerator.class), dataModelListener);
		updateImage();
	}
	
	public void deactivate() {
		// remove dataModelListener from the corporate design model
		DataModelAccess.removeDataModelListener(DataModelAccess.get(CorporateDesignDataModelGenerator.class), dataModelListener);
	}
	
	private void updateImage() {
		final Image resourceImage;
		// Resources known to the resource map go through the cache and async download. Others are
		// fetched synchronously into a temp file.
		if (CorporateDesignResourceManager.getInstance().containsResource(resourceOID)) {
			resourceImage = CorporateDesignResourceManager.getInstance()
					.loadImage(resourceOID, imageLoadingListener);
		} else {
			resourceImage = CorporateDesignResourceManager.getInstance()
					.downloadImage(resourceOID);
		}
		showImage(resourceImage);
		invalidate();
	}
	
	private void showImage(Image image) {
		if (image != null) {
			if (showAsText) {
				setText(UIText.textDE("%1 x %2 Pixel")
						.param("%1", image.getWidth(this))
						.param("%2", image.getHeight(this))
						.build());
			} else {
				setIcon(new ImageIcon(image));
			}
		} else {
			if (showAsText) {
				setText(UIText.DE("Lade Grafik..."));
			} else {
				setIcon(new ImageIcon());
			}
		}
	}
}

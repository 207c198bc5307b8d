/*
 * Web service that answers the "generate_activation_code" function. It builds a request context
 * from the XML request and returns the resulting activation code as a string, or an error
 * response. Codes are issued only when the running license reports isAdam. The service first looks
 * in the index for an activatable license node with the request's serial ID and lets that node
 * produce the code. Failing that, it takes a plain license node with that serial ID, wraps it in a
 * new LicenseNode9_1 template placed where the license was in the tree, and asks the template for
 * the code. SerialIdNodeIterator filters the activatable-node index by serial ID lazily.
 */
package com.calnolio.sarah.servlet.web.activation;

import com.calnolio.lisa.license.legacy.activation.ActivationCode;
import com.calnolio.lisa.license.legacy.activation.ActivationRequestException;
import com.calnolio.lisa.web.soap.SOAPException;
import com.calnolio.lisa.web.soap.WebServiceRealm;
import com.calnolio.lisa.web.soap.WebServiceRequest;
import com.calnolio.lisa.web.soap.WebServiceResponse;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.license.legacy.ActivatableLicenseNode;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode10;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode9_1;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.license.activation.ActivationCodeRequestContext;
import com.calnolio.sarah.server.license.activation.ActivationCodeRequestContextFactory;
import com.calnolio.sarah.server.license.activation.webservice.ActivationCodeWebServiceConstants;
import com.calnolio.sarah.server.license.activation.webservice.ActivationCodeWebServiceResponse;
import com.calnolio.sarah.server.webservice.AbstractModelAccessWebService;

import java.util.Iterator;
import java.util.NoSuchElementException;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

/*
 * Web-service used to generate Activation-Codes:
 */
@SuppressWarnings("HardCodedStringLiteral")
public class ActivationCodeGeneratorWebService extends AbstractModelAccessWebService {

	protected WebServiceResponse execute(WebServiceRequest request) {
		// Any other function name gets an UNKNOWN_FUNCTION response carrying a SOAPException that
		// names the requested function.
		if (Util.equals(request.getFunction(), "generate_activation_code")) {
			// The context is built outside the try, so failures while parsing it are not turned
			// into error responses here.
			ActivationCodeRequestContext context = ActivationCodeRequestContextFactory.createActivationCodeRequestContext(request.getXMLElement().getChild("activationCodeRequestContext"));
			try {
				return new ActivationCodeWebServiceResponse(createActivationCode(context).getCodeAsString());
			}
			catch (ActivationRequestException ex) {
				// Only ActivationRequestException becomes an error response, sent under the same
				// function name with the exception's message attached. Other exceptions reach the
				// caller.
				WebServiceResponse response = new WebServiceResponse(ActivationCodeWebServiceConstants.REALM, "generate_activation_code", (byte) 7);
				response.addMessage(ex.getMessage());
				return response;
			}
		}
		else {
			return new WebServiceResponse(ActivationCodeWebServiceConstants.REALM, "UNKNOWN_FUNCTION", new SOAPException("Unknown function: " + request.getFunction()));
		}
	}
	
	public com.calnolio.lisa.web.soap.WebServiceRealm getRealm() {
		return com.calnolio.sarah.server.license.activation.webservice.ActivationCodeWebServiceConstants.REALM;
	}

	/**
	 * No gate at this level; the isAdam check inside createActivationCode is the only restriction.
	 */
	public boolean isUseAllowed() { return true; }
	
	private ActivationCode createActivationCode(ActivationCodeRequestContext context) throws ActivationRequestException {
		// check, wether it's ADAM Activating
		if (!LicenseController.getInstance().getLicense().isAdam()) {
			throw new ActivationRequestException(UIText.DE("Aktivierungscodes dürfen nur durch die CalnoLio AG ausgestellt werden!"));
		}

		// get the serial-ID
		String serialID = context.getActivationCodeRequest().getSerialID();
		
		// search for an activatable node with the same serial-ID:
		Iterator<ActivatableLicenseNode> sameSerialIDIter = new SerialIdNodeIterator(serialID);
		ActivatableLicenseNode activatableLicenseNode = null;
		// The loop keeps the last match unless it meets a LicenseNode10. For matches in index
		// order A (9_1), B (10), C (9_1), it stops at B. With no LicenseNode10 among them, C, the
		// last match, is used.
		while (sameSerialIDIter.hasNext()) {
			activatableLicenseNode = sameSerialIDIter.next();
			if (activatableLicenseNode instanceof LicenseNode10) break; // prefer LicenseNode10
		}
		
		// if such a node was found, let the node produce an activation-code:
		try {
			// A null here means no activatable node had this serial ID, so the search moves on to
			// the plain license index.
			if (activatableLicenseNode != null) {
				return activatableLicenseNode.requestActivationCode(context);
			}
		} catch (ActivationRequestException e) {
			// passThrough returns the same instance, so the exception is rethrown unchanged.
			throw passThrough(e);
		}

		// otherwise look whether there is a LicenseNode with the same SerialID:
		Iterator<LicenseNode> existingNodesIterator = IndexManager.current().getLicenseNodeIndex().getElements(serialID);
		// Only the first license node returned for the serial ID is used; any further ones are
		// ignored.
		if (existingNodesIterator.hasNext()) {
			LicenseNode license = existingNodesIterator.next();
			// the license exists:
			// - create a new ActivatableLicenseNode which is a template for the new license
			LicenseNode9_1 tempNode = new LicenseNode9_1(license);
			// - replace the license by the template-node:
			Node parent = license.getParent();
			// Checked only when assertions are enabled; otherwise a null parent fails at
			// removeChild with a NullPointerException.
			assert parent != null;
			// The license is detached from its parent before being added under the template, and
			// the template then takes its place under that parent, so the license ends up one
			// level deeper.
			parent.removeChild(license);
			tempNode.addChild(license);
			parent.addChild(tempNode);
			// Any ActivationRequestException thrown here propagates to execute and becomes an
			// error response.
			return tempNode.requestActivationCode(context);
		} else {
			// if there is no such node, we have a problem...
			throw new ActivationRequestException(UIText.DE("Die von Ihnen angefragte Lizenz wurde nicht von der CalnoLio AG ausgestellt und kann nicht aktiviert werden!"));
		}
	}

	private static ActivationRequestException passThrough(ActivationRequestException e) {
		return e;
	}

	/**
	 * Iterator over the activatable-node index that returns only nodes whose serial ID equals the
	 * requested one. It looks ahead one element, holding the match in nextNode.
	 */
	private static final class SerialIdNodeIterator implements Iterator<ActivatableLicenseNode> {

		private final String serialId;
		private final Iterator<ActivatableLicenseNode> nodeIterator;
		/**
		 * A match that was found by hasNext but not yet returned; null means nothing is buffered.
		 */
		ActivatableLicenseNode nextNode;

		private SerialIdNodeIterator(String serialId) {
			nodeIterator = IndexManager.current().getActivatableLicenseNodeClassIndex().getAllElements();
			this.serialId = serialId;
		}

		@Override
		public boolean hasNext() {
			// A buffered match is reported again without advancing, so repeated hasNext calls are
			// harmless.
			if (nextNode != null) {
				return true;
			}
			while (nodeIterator.hasNext()) {
				ActivatableLicenseNode activatableLicenseNode = nodeIterator.next();
				// The index node's serial ID is the receiver, so a null requested ID never
				// matches, and a node with a null serial ID would throw a NullPointerException.
				if (activatableLicenseNode.getSerialID().equals(serialId)) {
					nextNode = activatableLicenseNode;
					return true;
				}
			}
			return false;
		}

		@Override
		public ActivatableLicenseNode next() {
			// Calling hasNext fills nextNode if a further match exists.
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			ActivatableLicenseNode e = nextNode;
			// Clearing the buffer makes the next hasNext search further along the index.
			nextNode = null;
			return e;
		}

		@Override
		public void remove() {
			nodeIterator.remove();
		}

	}

}

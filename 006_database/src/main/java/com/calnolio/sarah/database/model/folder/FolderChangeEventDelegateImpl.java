/*
 * Records change events through ChangeEventService when a folder is created, edited or deleted, or
 * when an element is moved out of a folder. The single shared instance is reached through
 * getInstance. Each method does nothing unless the objects involved are ChangeEventOwner
 * instances. A folder or element serves as context provider only when it implements
 * ChangeEventContextProvider; otherwise null is passed.
 */
package com.calnolio.sarah.database.model.folder;

import com.calnolio.changeevent.database.model.ChangeEventContextProvider;
import com.calnolio.changeevent.database.model.ChangeEventOwner;
import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.database.model.parameter.HiddenNameParameter;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderChangeEventDelegate;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.sarah.database.model.changeevent.util.parameter.ParentParameter;

import ln.base_data.text.NameData;

/**
 * Folder Change Event library extension to use with SARAH.
 */
public class FolderChangeEventDelegateImpl implements FolderChangeEventDelegate {

  private static final FolderChangeEventDelegateImpl instance = new FolderChangeEventDelegateImpl();

  public static FolderChangeEventDelegateImpl getInstance() {
    return instance;
  }

  private FolderChangeEventDelegateImpl() {
  }

  @Override
  public void createCreateEvent(Folder folder) {
    if (!(folder instanceof ChangeEventOwner)) {
      return;
    }
    // A folder that is not a context provider is recorded with a null provider and no parameters.
    ChangeEventService.get().create(
        (ChangeEventOwner) folder,
        asContextProvider(folder),
        1005, // folder created
        new ChangeEventParameter[0]
    );
  }

  @Override
  public void createEditEvent(Folder folder, NameData name) {
    if (!(folder instanceof ChangeEventOwner)) {
      return;
    }
    // The name given by the caller is attached as a NameParameter.
    ChangeEventService.get().create(
        (ChangeEventOwner) folder,
        asContextProvider(folder),
        1007, // folder edited
        new ChangeEventParameter[]{new NameParameter(name)}
    );
  }

  @Override
  public void createKillEvent(Folder folder, NameData name) {
    if (!(folder instanceof ChangeEventOwner)) {
      return;
    }
    // Passes a new Adapter holding only the folder's context OID, read at this point, rather than
    // the folder itself; it stays null when the folder is not a provider.
    ChangeEventContextProvider provider = null;
    ChangeEventContextProvider folderProvider = asContextProvider(folder);
    if (folderProvider != null) {
      provider = new ChangeEventContextProvider.Adapter(folderProvider.getChangeEventContextOID());
    }
    ChangeEventService.get().create(
        (ChangeEventOwner) folder,
        provider,
        1008, // folder deleted
        new ChangeEventParameter[]{new HiddenNameParameter(name)}
    );
  }

  @Override
  public void createMoveEvent(Folder fromFolder, FolderElement folderElement) {
    // Both the source folder and the moved element must be owners; the event is then filed on the
    // element, not on the folder.
    if (!(fromFolder instanceof ChangeEventOwner) || !(folderElement instanceof ChangeEventOwner)) {
      return;
    }

    ChangeEventContextProvider provider = null;
    if (folderElement instanceof ChangeEventContextProvider) {
      provider = (ChangeEventContextProvider) folderElement;
    }
    // The source folder travels as a ParentParameter, while the element itself serves as provider
    // when it implements ChangeEventContextProvider.
    ChangeEventService.get().create(
        (ChangeEventOwner) folderElement,
        provider,
        1010, // element moved
        new ChangeEventParameter[]{new ParentParameter(fromFolder)}
    );
  }

  private ChangeEventContextProvider asContextProvider(Folder element) {
    return element instanceof ChangeEventContextProvider ? (ChangeEventContextProvider) element : null;
  }

}

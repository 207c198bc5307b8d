/*
 * Builds media-document mails about changes to a task node, one block list per UI language, and
 * queues them so they are sent after the current database access. The create methods reset each
 * language's list and then call a fixed series of builders: a headline sentence, one sentence per
 * change, the task summary table and the description table. sendToUsers then puts a salutation in
 * front of those blocks and makes one message per recipient in that recipient's language. send
 * runs the subclass's doSend first. When any assignment or watcher set is non-empty, it then
 * rebuilds the subjects and lists once for each such set and mails that set. All messages from one
 * database access collect in one SendMailPostDatabaseAccess runner, which sends them in a batch
 * and logs any failures.
 */
package com.calnolio.sarah.database.model.task.taskNodeMailUpdate;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.embedded.MediaDocumentSymbol;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ObjectContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.mail.MediaDocumentMessage;
import com.calnolio.sarah.database.model.task.TaskMilestone;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.util.SarahModelFileProvider;
import com.calnolio.sarah.server.misc.MediaDocumentMessageService;
import com.calnolio.sarah.server.modelaccess.ScheduledSingleMAPostDatabaseAccessRunner;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.datamodel.task.NextTaskMilestonesIterator;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.mail.MessagingException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.txn.Transaction;
import ln.mail.MailRecipient;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract class for mail construction
 */
public abstract class AbstractTaskNodeMailSender implements TaskNodeMailSender {

	/**
	 * Users newly assigned, unassigned, newly watching and no longer watching. Each non-empty set
	 * gets its own personal mail from sendAllNotifications. The sets are stored as passed in, not
	 * copied, so changes made here show in the caller's sets.
	 */
	private final Set<User> newAssignedUsers;
	private final Set<User> removedAssignedUsers;
	private final Set<User> newWatchers;
	private final Set<User> removedWatchers;
	/**
	 * Mail subject per UI language. It starts empty and sendToUsers reads it by the recipient's
	 * language. sendAllNotifications clears it and refills it, so subjects set during doSend last
	 * only for the mails doSend queues.
	 */
	private final Map<UITranslationService, UIUnicodeData> subjectTranslations;
	/**
	 * Block list per UI language. Its key set decides which languages get content built. Builders
	 * add to these lists in place, and sendToUsers copies their blocks into each recipient's
	 * document.
	 */
	private final Map<UITranslationService, List<MediaBlock>> messageContentTranslations;
	/**
	 * State before the change; it fills the "alt" column of the state-change table, while the
	 * task's current state fills "neu".
	 */
	private final TaskState oldState;
	/**
	 * Each milestone gives one sentence per language in addMilestoneFinishedBlocks, in this set's
	 * iteration order.
	 */
	private final Set<TaskMilestone> finishedMilestones;
	/**
	 * Comment blocks for the third column of the state-change table. It may be null or empty, and
	 * then that cell stays blank.
	 */
	private final MediaDocument mediaDocument;
	private final TaskNode taskNode;
	
	/**
	 * Stores every argument as given. Only the subject map is created here, which means subjects
	 * start empty until doSend or sendAllNotifications fills them.
	 */
	protected AbstractTaskNodeMailSender(Set<User> newAssignedUsers, Set<User> removedAssignedUsers,
										 Set<User> newWatchers, Set<User> removedWatchers,
										 Map<UITranslationService, List<MediaBlock>> messageContentTranslations,
										 TaskState oldState, MediaDocument mediaDocument, TaskNode taskNode,
										 Set<TaskMilestone> finishedMilestones) {
		this.subjectTranslations = new HashMap<>();
		this.newAssignedUsers = newAssignedUsers;
		this.removedAssignedUsers = removedAssignedUsers;
		this.newWatchers = newWatchers;
		this.removedWatchers = removedWatchers;
		this.messageContentTranslations = messageContentTranslations;
		this.oldState = oldState;
		this.mediaDocument = mediaDocument;
		this.taskNode = taskNode;
		this.finishedMilestones = finishedMilestones;
	}

	/**
	 * Builds and sends the mail for the concrete kind of change.
	 */
	protected abstract void doSend();

	/**
	 * doSend must come first: sendAllNotifications clears the subjects and empties the block lists
	 * that doSend filled. Run in the other order, the change mail would go out with the
	 * personal-notification content.
	 */
	@Override
	public void send() {

		this.doSend();

		// users whose assignment or watching changed get their own notification
		if(!this.newAssignedUsers.isEmpty() || !this.removedAssignedUsers.isEmpty()
				|| !this.newWatchers.isEmpty() || !this.removedWatchers.isEmpty())
			this.sendAllNotifications();
	}

	protected Set<User> getNewAssignedUsers() {
		return this.newAssignedUsers;
	}

	protected Set<User> getNewWatchers() {
		return this.newWatchers;
	}

	/**
	 * Returned as the live map, so subclasses can put subjects into it before calling sendToUsers.
	 */
	protected Map<UITranslationService, UIUnicodeData> getSubjectTranslations() {
		return subjectTranslations;
	}

	protected Map<UITranslationService, List<MediaBlock>> getMessageContentTranslations() {
		return messageContentTranslations;
	}

	protected TaskState getOldState() {
		return oldState;
	}

	protected Set<TaskMilestone> getFinishedMilestones() {
		return finishedMilestones;
	}

	protected TaskNode getTaskNode() {
		return taskNode;
	}

	/**
	 * Adds to each language's list a paragraph made from the pre-translated text, then the summary
	 * (with project path) and the description. The translations map needs an entry for every
	 * language key. This method does not reset the lists, so callers empty them first.
	 */
	protected void taskNodeAdded(Map<UITranslationService, Text> translations) {

		// One task hyperlink serves all languages. The texts mark the task name with a hyperlink
		// tag, and the tokenizer is given this content along with the text.
		HyperlinkContent currentTaskHref = new HyperlinkContent(
				this.taskNode.getNameData(),
				this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
		);

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

			PhraseTokenizer tokenizer = new PhraseTokenizer(translations.get(entry.getKey()).stringValue(), new HyperlinkContent[] {
					currentTaskHref
			});
			entry.getValue().add(tokenizer.createParagraphBlock());
		}

		this.addTaskSummaryMailBlocks(true);
		this.addDescriptionMediaBlocks();
	}

	/**
	 * Default recipients: assigned users and watchers, leaving out users newly added in either
	 * role, because send mails them separately.
	 */
	protected void sendToAssignedAndWatchers() {
		this.sendToAssignedAndWatchers(true, true, false);
	}

	/**
	 * Recipients come from the task's current assignees and watchers, turned into users by
	 * collectUsers. Because they go into a set, a user in both roles gets only one mail.
	 */
	protected void sendToAssignedAndWatchers(boolean sendAssigned, boolean sendWatchers, boolean includeChangedUsers) {

		Set<User> recipients = new HashSet<>();
		if(sendAssigned)
			recipients.addAll(TaskNodeMailUpdateListener.collectUsers(this.taskNode.getAssignedUsersAndGroups()));
		if(sendWatchers)
			recipients.addAll(TaskNodeMailUpdateListener.collectUsers(this.taskNode.getWatcherList()));

		// Unless includeChangedUsers is true, new assignees and new watchers are removed here, so
		// they do not also get the general change mail.
		if(!includeChangedUsers) {

			for(User user : this.newAssignedUsers)
				recipients.remove(user);
			for(User user : this.newWatchers)
				recipients.remove(user);
		}

		this.sendToUsers(recipients);
	}

	/**
	 * Queues one message per recipient, built from the lists and subjects of the recipient's UI
	 * language. That language must be a key of messageContentTranslations. The set passed in is
	 * changed in place when the session user is removed.
	 */
	protected void sendToUsers(Set<User> recipients) {

		// With a session registered on this thread, the acting user is not mailed about their own
		// change.
		if(this.isUserDependend())
			recipients.remove(UserModel.currentUser());

		for (User user : recipients) {

			MailRecipient mailRecipient = user.getMailRecipient();

			// Deactivated users and users without a mail recipient are skipped without notice.
			if (!user.isActivated() || mailRecipient == null)
				continue;

			UITranslationService translationService = user.getUILanguage().getUILocale();
			DataFormatContext dataFormatContext = user.buildDataFormatContext();

			List<MediaBlock> messageContent = this.messageContentTranslations.get(translationService);

			// Each recipient gets a new document because the salutation differs. The content
			// blocks added below are the same list elements for every recipient of one language.
			MediaDocument finalMediaDocument = new MediaDocument();

			finalMediaDocument.addBlock(this.createSalutationBlock(user));

			for (MediaBlock block : messageContent)
				finalMediaDocument.addBlock(block);

			MediaDocumentMessage message = new MediaDocumentMessage(
					this.subjectTranslations.get(translationService),
					dataFormatContext,
					finalMediaDocument,
					mailRecipient
			);

			// This only queues the message. It is sent later when the post-database-access runner
			// runs, and the recipient's format context is kept with it.
			SendMailPostDatabaseAccess.getInstance().addMail(message, dataFormatContext);
		}
	}

	/**
	 * The user's translated salutation with ", " appended, as a paragraph of its own at the top of
	 * the mail.
	 */
	protected MediaBlock createSalutationBlock(User user) {
		return new ParagraphBlock(new TextContent(
				user.getTranslatedEMailSalutation() + ", "
		));
	}

	/**
	 * Empties every language's list. It then adds the caller's text, rendered through that
	 * language's format context with the task link attached, followed by the summary (with project
	 * path) and the description.
	 */
	protected void createMediaBlocksForTaskCreated(@NotNull UIText taskCreatedText) {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

			DataFormatContext dataFormatContext = entry.getKey().getDataFormatContext();
			// Putting a new list under a key that is already present leaves the key set unchanged.
			// The add below goes through entry.getValue(), so it relies on the entry showing the
			// replacement list.
			this.messageContentTranslations.put(entry.getKey(), new ArrayList<>());

			// The URL is built again for each language, and every createTaskNodeUrl call needs a
			// current transaction.
			HyperlinkContent currentTaskHref = new HyperlinkContent(
					this.taskNode.getNameData(),
					this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
			);

			String messageTranslationContent = DisplayDataFormatContextManager.toDisplayString(taskCreatedText, dataFormatContext);

			PhraseTokenizer tokenizer = new PhraseTokenizer(messageTranslationContent, new HyperlinkContent[] {
					currentTaskHref
			});
			entry.getValue().add(tokenizer.createParagraphBlock());
		}

		this.addTaskSummaryMailBlocks(true);
		this.addDescriptionMediaBlocks();
	}

	/**
	 * Block order: the deletion sentence, the summary without the project row, then the
	 * description.
	 */
	protected void createMediaBlocksForTaskNodeKilled() {

		// Each list is replaced by an empty one before the builders below add to it. The same
		// reset opens each create method that follows.
		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet())
			this.messageContentTranslations.put(entry.getKey(), new ArrayList<>());

		this.addHeadTaskNodeKilledBlock();

		this.addTaskSummaryMailBlocks(false);
		this.addDescriptionMediaBlocks();
	}

	/**
	 * Block order in the mail: the state-change sentence, one sentence per assignment or watcher
	 * change, the old/new state table, then the summary and description.
	 */
	protected void createMediaBlocksForStateChanged() {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet())
			this.messageContentTranslations.put(entry.getKey(), new ArrayList<>());

		this.notifyStateChanged();
		this.notifyAssignmentsAndWatchersChanged();
		this.addStateChangeMediaBlocks();

		this.addTaskSummaryMailBlocks(true);
		this.addDescriptionMediaBlocks();
	}

	/**
	 * Milestone sentences come before the assignment and watcher sentences. There is no state
	 * table in this mail.
	 */
	protected void createMediaBlocksForFinishedMilestones() {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet())
			this.messageContentTranslations.put(entry.getKey(), new ArrayList<>());

		this.addMilestoneFinishedBlocks();
		this.notifyAssignmentsAndWatchersChanged();

		this.addTaskSummaryMailBlocks(true);
		this.addDescriptionMediaBlocks();
	}

	/**
	 * Block order: state sentence, milestone sentences, change sentences, state table, summary,
	 * description.
	 */
	protected void createMediaBlocksForStateChangedAndFinishedMilestones() {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet())
			this.messageContentTranslations.put(entry.getKey(), new ArrayList<>());

		this.notifyStateChanged();
		this.addMilestoneFinishedBlocks();
		this.notifyAssignmentsAndWatchersChanged();
		this.addStateChangeMediaBlocks();

		this.addTaskSummaryMailBlocks(true);
		this.addDescriptionMediaBlocks();
	}

	/**
	 * Only the change sentences, then the summary and description.
	 */
	protected void createMediaBlocksForAssignmentsAndWatchersChanged() {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet())
			this.messageContentTranslations.put(entry.getKey(), new ArrayList<>());

		this.notifyAssignmentsAndWatchersChanged();

		this.addTaskSummaryMailBlocks(true);
		this.addDescriptionMediaBlocks();
	}

	/**
	 * With a registered session, the sentence names the acting session user in c_strong style.
	 * Otherwise it uses a passive sentence without a name.
	 */
	protected void addHeadTaskNodeKilledBlock() {

		UIText messageText;

		if(this.isUserDependend()) {
			// The German source text is built once; the loop below renders it for each language
			// through that language's format context.
			messageText = UIText.textDE("<c_strong>%1</c_strong> hat die Aufgabe <hyperlink>%2</hyperlink> gelöscht.")
					.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
					.param("%2", this.taskNode.getNameData()).build();
		}
		else {
			messageText = UIText.textDE("Die Aufgabe <hyperlink>%1</hyperlink> wurde gelöscht.")
					.param("%1", this.taskNode.getNameData()).build();
		}

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

			DataFormatContext dataFormatContext = entry.getKey().getDataFormatContext();

			HyperlinkContent taskNodeHref = new HyperlinkContent(
					this.taskNode.getNameData(),
					this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
			);

			PhraseTokenizer tokenizer = new PhraseTokenizer(
					DisplayDataFormatContextManager.toDisplayString(messageText, dataFormatContext),
					new HyperlinkContent[]{ taskNodeHref }
			);
			entry.getValue().add(tokenizer.createParagraphBlock());
		}
	}

	/**
	 * The outer loop runs over milestones and the inner one over languages, so every language list
	 * gets the milestone sentences in the same order.
	 */
	protected void addMilestoneFinishedBlocks() {

		for(TaskMilestone taskMilestone : this.finishedMilestones) {

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				UIUnicodeData messageText;
				UITranslationService translationService = entry.getKey();

				if (this.isUserDependend()) {
					// The task parameter here is the tree data node rendered for this language,
					// not the plain name that the other sentences use. The result is a
					// UITextBlock, which is cast to Data for display below.
					messageText = UITextBlock.textDE("<c_strong>%1</c_strong> hat den Meilenstein <c_strong>%2</c_strong> (Fälligkeit: %3) der Aufgabe <hyperlink>%4</hyperlink> für erledigt erklärt.")
							.param("%1", Name.safeValueOf(SessionManager.currentSession().getSessionUser().getName()))
							.param("%2", taskMilestone.createContainer().getDescription())
							.param("%3", taskMilestone.getDueDay())
							.param("%4", this.taskNode.createTreeDataNode().toData(translationService.getDataFormatContext()))
							.build();
				}
				else {
					messageText = UITextBlock.textDE("Der Meilenstein <c_strong>%1</c_strong> (Fälligkeit: %2) der Aufgabe <hyperlink>%3</hyperlink> wurde für erledigt erklärt.")
							.param("%1", taskMilestone.createContainer().getDescription())
							.param("%2", taskMilestone.getDueDay())
							.param("%3", this.taskNode.createTreeDataNode().toData(translationService.getDataFormatContext()))
							.build();
				}

				HyperlinkContent taskNodeHref = new HyperlinkContent(
						this.taskNode.getNameData(),
						this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
				);

				PhraseTokenizer tokenizer = new PhraseTokenizer(
						DisplayDataFormatContextManager.toDisplayString((Data) messageText, translationService.getDataFormatContext()),
						new HyperlinkContent[] {
								taskNodeHref
						}
				);

				entry.getValue().add(tokenizer.createParagraphBlock());
			}
		}
	}


	/**
	 * For each language, adds a headline and a table with these rows: task (priority symbol and
	 * link), optional project path, state, runtime and next milestones when a maturity range
	 * exists, assignees and watchers.
	 */
	protected void addTaskSummaryMailBlocks(boolean addNavigationPointPaths) {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

			UITranslationService translationService = entry.getKey();

			entry.getValue().add(new ParagraphBlock("p_headline_paragraph", new TextContent(UIText.DE("Aufgabe:"))));

			TableBlock taskSummaryTable = new TableBlock((byte) 1);

			ParagraphBlock nameParagraph = new ParagraphBlock("p_cell_paragraph");
			Symbol prioSymbol = this.taskNode.getPrioSymbol();
			// The priority symbol is left out when the task's priority symbol is NIL; the linked
			// task name is always shown.
			if (prioSymbol != Symbol.NIL)
				nameParagraph.addContent(
						new ObjectContent(
								new MediaDocumentSymbol(-1, prioSymbol, false)
						)
				);
			nameParagraph.addContent(
					new HyperlinkContent(
							this.taskNode.getNameData(),
							this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
					)
			);
			this.addDefaultMailTableRow(taskSummaryTable, UIText.DE("Aufgabe:"), nameParagraph);

			// The deleted-task mail passes false, which leaves out the project row.
			if (addNavigationPointPaths)
				this.addDefaultMailTableRow(taskSummaryTable, UIText.DE("Projekt:"), this.navigationPointPathListToString(this.taskNode.getNavigationPointPath()));

			ParagraphBlock stateParagraph = new ParagraphBlock("p_cell_paragraph");
			stateParagraph.addContent(new ObjectContent(new MediaDocumentSymbol(-1, this.taskNode.getStateSymbol(), false)));
			stateParagraph.addContent(new TextContent(
					DisplayDataFormatContextManager.toDisplayString(this.taskNode.getState().getStateName(), translationService.getDataFormatContext())
			));
			this.addDefaultMailTableRow(taskSummaryTable, UIText.DE("Status:"), stateParagraph);

			DateInterval maturityDayRange = this.taskNode.getMaturityDayRange();
			// Runtime and milestone rows appear only when the task has a maturity range. Without
			// one, both are left out even if the task has milestones.
			if(!maturityDayRange.isNIL()) {

				// Gives "<start> bis <end>", with both days formatted in this language's context
				// and the joining word translated. The casts require both ends of the range to be
				// Date values.
				String runtime = ((Date)maturityDayRange.getStart()).format(translationService.getDataFormatContext()).stringValue()
						+ " " + DisplayDataFormatContextManager.toDisplayString(UIText.DE("bis"), translationService.getDataFormatContext())
						+ " " + ((Date)maturityDayRange.getEnd()).format(translationService.getDataFormatContext()).stringValue();

				this.addDefaultMailTableRow(taskSummaryTable, UIText.DE("Laufzeit:"), runtime);

				Set<TaskMilestone> taskMilestones = this.taskNode.getMilestones();
				// The TreeSet orders the containers by their natural ordering and keeps only one
				// of any containers that compare equal. The iterator receives these sorted
				// containers together with the task state and the maturity range.
				SortedSet<TaskMilestoneContainer> taskMilestoneContainers = new TreeSet<>();
				for(TaskMilestone taskMilestone : taskMilestones)
					taskMilestoneContainers.add(taskMilestone.createContainer());
				NextTaskMilestonesIterator nextTaskMilestonesIterator = new NextTaskMilestonesIterator(taskMilestoneContainers, this.taskNode.getState(), this.taskNode.getMaturityDayRange());

				// The nested table, including its header row, is added only when the iterator
				// yields at least one milestone.
				if(nextTaskMilestonesIterator.hasNext()) {

					TableBlock nextTaskMilestonesTable = new TableBlock((byte) 2);
					nextTaskMilestonesTable.setHorizontalFill(true);

					TableRowBlock headerRow = new TableRowBlock();
					headerRow.addTableDataBlock(new TableDataBlock(
							true,
							DisplayDataFormatContextManager.toDisplayString(UIText.DE("Aktion/Meilenstein"),
									translationService.getDataFormatContext())
					));
					headerRow.addTableDataBlock(new TableDataBlock(
							true,
							DisplayDataFormatContextManager.toDisplayString(UIText.DE("Fälligkeit"),
									translationService.getDataFormatContext())
					));
					nextTaskMilestonesTable.addTableRow(headerRow);

					while(nextTaskMilestonesIterator.hasNext()) {

						TaskMilestoneContainer taskMilestoneContainer = nextTaskMilestonesIterator.next();

						TableRowBlock tableRow = new TableRowBlock();
						ParagraphBlock descriptionCell = new ParagraphBlock("p_cell_paragraph");
						descriptionCell.addContent(new ObjectContent(new MediaDocumentSymbol(-1, taskMilestoneContainer.getSymbol(), false)));
						descriptionCell.addContent(new TextContent(taskMilestoneContainer.getDescription()));
						TableDataBlock descriptionTableDataBlock = new TableDataBlock(descriptionCell);
						descriptionTableDataBlock.setVerticalAlignment((byte) 5);
						tableRow.addTableDataBlock(descriptionTableDataBlock);

						ParagraphBlock dueDayCell = new ParagraphBlock("p_cell_paragraph");
						// Overdue means strictly before today. A milestone due yesterday gets the
						// overdue symbol and c_warning style; one due today keeps the normal
						// style.
						boolean overdue = taskMilestoneContainer.getDueDay().isBefore(Date.today());
						String styleId = MediaDocumentSource.ID_C_NORMAL;
						if(overdue) {
							dueDayCell.addContent(new ObjectContent(new MediaDocumentSymbol(-1, Symbol.TASK_OVEWDUE_16, false)));
							styleId = "c_warning";
						}
						// The due day and its description are shown as "%1 (%2)", built with
						// textGlobal instead of a German source text.
						UIText dueDayText = UIText.textGlobal("%1 (%2)")
								.param("%1", taskMilestoneContainer.getDueDay())
								.param("%2", taskMilestoneContainer.getDueDayDescription())
								.build();
						dueDayCell.addContent(new TextContent(dueDayText, styleId));
						TableDataBlock dueDayTableDataBlock = new TableDataBlock(dueDayCell);
						dueDayTableDataBlock.setVerticalAlignment((byte) 5);
						tableRow.addTableDataBlock(dueDayTableDataBlock);

						nextTaskMilestonesTable.addTableRow(tableRow);
					}

					this.addDefaultMailTableRow(taskSummaryTable, UIText.DE("Nächster Termin:"), nextTaskMilestonesTable);
				}
			}

			// The assignee and watcher rows are always added. An empty set gives a header with an
			// empty cell.
			DataFormatContext dataFormatContext = translationService.getDataFormatContext();
			this.addUserNameBlock(taskSummaryTable,
					DisplayDataFormatContextManager.toDisplayString(UIText.DE("Bearbeiter:"), dataFormatContext),
					TaskNodeMailUpdateListener.collectUsers(this.taskNode.getAssignedUsersAndGroups())
			);
			this.addUserNameBlock(taskSummaryTable,
					DisplayDataFormatContextManager.toDisplayString(UIText.DE("Beobachter:"), dataFormatContext),
					TaskNodeMailUpdateListener.collectUsers(this.taskNode.getWatcherList())
			);

			entry.getValue().add(taskSummaryTable);
		}
	}

	/**
	 * For each language, adds a headline and a single-cell table that fills the width. The cell
	 * holds an optional taskable sentence followed by the task's own description blocks.
	 */
	protected void addDescriptionMediaBlocks() {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

			UITranslationService translationService = entry.getKey();
			DataFormatContext dataFormatContext = translationService.getDataFormatContext();

			entry.getValue().add(new ParagraphBlock("p_headline_paragraph",
					new TextContent(
							DisplayDataFormatContextManager.toDisplayString(UIText.DE("Beschreibung:"), dataFormatContext)
					)
			));

			TableDataBlock descriptionDataBlock = new TableDataBlock();

			// The taskable sentence appears only when the task has a taskable. Default-object task
			// types call it an object; all other types call it a file.
			if(this.taskNode.getTaskable() != null) {

				UIText taskableText;

				if(this.taskNode.getTaskType().isDefaultObject()) {
					taskableText = UIText.textDE("Die Aufgabe beinhaltet das Bearbeiten des Objekts <hyperlink>%1</hyperlink>")
							.param("%1", this.taskNode.getTaskable().getNameData())
							.build();
				} else {
					taskableText = UIText.textDE("Die Aufgabe beinhaltet das Bearbeiten der Datei <hyperlink>%1</hyperlink>")
							.param("%1", this.taskNode.getTaskable().getNameData())
							.build();
				}


				// The taskable link uses only its object ID, without the "db" parameter that
				// createTaskNodeUrl adds.
				HyperlinkContent taskableHyperlink = new HyperlinkContent(
						this.taskNode.getTaskable().getNameData(),
						InternalURL.create(this.taskNode.getTaskable().getObjectID()).toMediaDocumentHyperlink().getHref()
				);

				PhraseTokenizer phraseTokenizer = new PhraseTokenizer(
						DisplayDataFormatContextManager.toDisplayString(taskableText, dataFormatContext),
						new HyperlinkContent[] { taskableHyperlink }
				);

				MediaBlock taskableBlock = phraseTokenizer.createParagraphBlock("p_cell_paragraph");

				descriptionDataBlock.addBlock(taskableBlock);
				// An empty paragraph separates the taskable sentence from the task's description
				// blocks.
				descriptionDataBlock.addBlock(new ParagraphBlock("p_cell_paragraph"));
			}

			MediaBlock[] messageDocumentBlocks =  this.taskNode.getMediaDocument().getBlockChildren();

			for(MediaBlock block : messageDocumentBlocks)
				descriptionDataBlock.addBlock(block);

			TableRowBlock descriptionRowBlock = new TableRowBlock();
			descriptionRowBlock.addTableDataBlock(descriptionDataBlock);

			TableBlock descriptionTableBlock = new TableBlock((byte) 1);
			descriptionTableBlock.setHorizontalFill(true);
			descriptionTableBlock.addTableRow(descriptionRowBlock);

			entry.getValue().add(descriptionTableBlock);
		}
	}

	/**
	 * For each language, adds a "Status:" headline and a table with a legend row (old, new,
	 * comment) and one value row. Every table built here has these two rows.
	 */
	protected void addStateChangeMediaBlocks() {

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

			UITranslationService translationService = entry.getKey();
			DataFormatContext dataFormatContext = translationService.getDataFormatContext();

			entry.getValue().add(new ParagraphBlock(
					"p_headline_paragraph",
					new TextContent(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Status:"), translationService.getDataFormatContext()))
			));

			TableBlock stateChangeTable = new TableBlock((byte) 2);

			TableRowBlock legendBlock = new TableRowBlock();
			legendBlock.addTableDataBlock(new TableDataBlock(true, DisplayDataFormatContextManager.toDisplayString(UIText.DE("alt"), dataFormatContext)));
			legendBlock.addTableDataBlock(new TableDataBlock(true, DisplayDataFormatContextManager.toDisplayString(UIText.DE("neu"), dataFormatContext)));
			legendBlock.addTableDataBlock(new TableDataBlock(true, DisplayDataFormatContextManager.toDisplayString(UIText.DE("Kommentar"), dataFormatContext)));

			stateChangeTable.addTableRow(legendBlock);

			TableRowBlock valueBlock = new TableRowBlock();
			valueBlock.addTableDataBlock(new TableDataBlock(this.createStateParagraphBlock(this.oldState, entry.getKey())));
			valueBlock.addTableDataBlock(new TableDataBlock(this.createStateParagraphBlock(this.taskNode.getState(), entry.getKey())));

			TableDataBlock mediaDocumentBlock = new TableDataBlock();
			// Without a comment document, or with an empty one, the third cell is still added but
			// empty, so the value row keeps three cells to match the legend.
			if(this.mediaDocument != null && !this.mediaDocument.isEmpty()) {

				for(int index = 0; index < this.mediaDocument.getChildCount(); ++index)
					mediaDocumentBlock.addBlock(this.mediaDocument.getBlock(index));
			}

			valueBlock.addTableDataBlock(mediaDocumentBlock);

			stateChangeTable.addTableRow(valueBlock);

			entry.getValue().add(stateChangeTable);
		}
	}

	/**
	 * The headline arrives as a finished display string. Each user becomes one paragraph in the
	 * data cell, in the set's iteration order.
	 */
	protected void addUserNameBlock(TableBlock mediaDocumentTable, String headline, Set<User> userNameList) {

		TableRowBlock tableRow = new TableRowBlock();

		TableDataBlock headerCell = new TableDataBlock(true, headline);
		headerCell.setVerticalAlignment((byte) 4);
		headerCell.setHorizontalAlignment((byte) 1);
		tableRow.addTableDataBlock(headerCell);

		TableDataBlock dataCell = new TableDataBlock();
		for(User user : userNameList)
			dataCell.addBlock(new ParagraphBlock("p_cell_paragraph", new TextContent(user.getNameData())));

		tableRow.addTableDataBlock(dataCell);
		mediaDocumentTable.addTableRow(tableRow);
	}

	/**
	 * The header cell holds the title data and the content cell holds the given block. The
	 * alignment codes are the same ones addUserNameBlock uses, so all rows of the summary table
	 * line up.
	 */
	protected void addDefaultMailTableRow(TableBlock mediaDocumentTable, @NotNull Data title, MediaBlock cellContent) {

		TableRowBlock tableRow = new TableRowBlock();

		TableDataBlock headerCell = new TableDataBlock(true, title);
		headerCell.setHorizontalAlignment((byte) 1);
		headerCell.setVerticalAlignment((byte) 4);
		tableRow.addTableDataBlock(headerCell);

		TableDataBlock contentCell = new TableDataBlock(cellContent);
		contentCell.setVerticalAlignment((byte) 5);
		tableRow.addTableDataBlock(contentCell);

		mediaDocumentTable.addTableRow(tableRow);
	}

	/**
	 * Wraps a plain string in a cell-styled paragraph and delegates to the block overload.
	 */
	protected void addDefaultMailTableRow(TableBlock mediaDocumentTable, @NotNull Data headerTile, String value) {
		this.addDefaultMailTableRow(
				mediaDocumentTable,
				headerTile,
				new ParagraphBlock("p_cell_paragraph", new TextContent(value))
		);
	}

	/**
	 * Joins the elements' string forms with " -> ". For example, a path of A, B, C gives "A -> B
	 * -> C", and a one-element path gives just that element.
	 */
	protected String navigationPointPathListToString(List navigationPointPathList) {

		StringBuilder builder = new StringBuilder();

		for(int index = 0; index < navigationPointPathList.size() - 1; ++index) {
			builder.append(navigationPointPathList.get(index));
			builder.append(" -> ");
		}
		// The last element is added without a separator, so the list needs at least one element;
		// for an empty list the index size()-1 would be -1.
		builder.append(navigationPointPathList.get(navigationPointPathList.size() - 1));

		return builder.toString();
	}

	/**
	 * The state's symbol, followed by its name rendered in this language's format context.
	 */
	protected ParagraphBlock createStateParagraphBlock(TaskState taskState, UITranslationService translationService) {

		ParagraphBlock paragraphBlock = new ParagraphBlock();
		paragraphBlock.addContent(new ObjectContent(new MediaDocumentSymbol(
				-1, taskState.getSymbol(), false)
		));
		paragraphBlock.addContent(new TextContent(DisplayDataFormatContextManager.toDisplayString(
				taskState.getStateName(), translationService.getDataFormatContext())
		));

		return paragraphBlock;
	}


	/**
	 * True when this thread is registered with the session manager. The wording then names the
	 * acting session user, and sendToUsers skips that user.
	 */
	protected final boolean isUserDependend() {
		return SessionManager.isThreadRegistered();
	}


	/**
	 * Goes through the four change sets in this order: new assignees, removed assignees, new
	 * watchers, removed watchers. For each user it adds one sentence to every language list.
	 */
	private void notifyAssignmentsAndWatchersChanged() {

		for(User user : this.newAssignedUsers) {

			UIText messageText;

			// With a session, the sentence names both the acting user and the affected user;
			// without one, it is passive and names only the affected user.
			if(this.isUserDependend()) {
				messageText = UIText.textDE("<c_strong>%1</c_strong> hat der Aufgabe <hyperlink>%2</hyperlink> <c_strong>%3</c_strong> als neuen Bearbeiter hinzugefügt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.param("%3", user.getNameData())
						.build();
			}
			else {
				messageText = UIText.textDE("<c_strong>%1</c_strong> wurde der Aufgabe <hyperlink>%2</hyperlink> als neuen Bearbeiter hinzugefügt.")
						.param("%1", user.getNameData())
						.param("%2", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				DataFormatContext dataFormatContext = entry.getKey().getDataFormatContext();

				HyperlinkContent taskNodeHref = new HyperlinkContent(
						this.taskNode.getNameData(),
						this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
				);

				PhraseTokenizer tokenizer = new PhraseTokenizer(
						DisplayDataFormatContextManager.toDisplayString(messageText, dataFormatContext),
						new HyperlinkContent[]{ taskNodeHref }
				);

				entry.getValue().add(tokenizer.createParagraphBlock());
			}
		}

		for(User user : this.removedAssignedUsers) {
			UIText messageText;

			if(this.isUserDependend()) {
				messageText = UIText.textDE("<c_strong>%1</c_strong> hat der Aufgabe <hyperlink>%2</hyperlink> <c_strong>%3</c_strong> als Bearbeiter entfernt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.param("%3", user.getNameData())
						.build();
			}
			else {
				messageText = UIText.textDE("<c_strong>%1</c_strong> wurde der Aufgabe <hyperlink>%2</hyperlink> als Bearbeiter entfernt.")
						.param("%1", user.getNameData())
						.param("%2", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				DataFormatContext dataFormatContext = entry.getKey().getDataFormatContext();

				HyperlinkContent taskNodeHref = new HyperlinkContent(
						this.taskNode.getNameData(),
						this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
				);

				PhraseTokenizer tokenizer = new PhraseTokenizer(
						DisplayDataFormatContextManager.toDisplayString(messageText, dataFormatContext),
						new HyperlinkContent[]{ taskNodeHref }
				);

				entry.getValue().add(tokenizer.createParagraphBlock());
			}
		}

		for(User user : this.newWatchers) {

			UIText messageText;

			if(this.isUserDependend()) {
				messageText = UIText.textDE("<c_strong>%1</c_strong> hat der Aufgabe <hyperlink>%2</hyperlink> <c_strong>%3</c_strong> als neuen Beobachter hinzugefügt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.param("%3", user.getNameData())
						.build();
			}
			else {
				messageText = UIText.textDE("<c_strong>%1</c_strong> wurde der Aufgabe <hyperlink>%2</hyperlink> als neuer Beobachter hinzugefügt.")
						.param("%1", user.getNameData())
						.param("%2", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				DataFormatContext dataFormatContext = entry.getKey().getDataFormatContext();

				HyperlinkContent taskNodeHref = new HyperlinkContent(
						this.taskNode.getNameData(),
						this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
				);

				PhraseTokenizer tokenizer = new PhraseTokenizer(
						DisplayDataFormatContextManager.toDisplayString(messageText, dataFormatContext),
						new HyperlinkContent[]{ taskNodeHref }
				);

				entry.getValue().add(tokenizer.createParagraphBlock());
			}
		}

		for(User user : this.removedWatchers) {

			UIText messageText;

			if(this.isUserDependend()) {
				messageText = UIText.textDE("<c_strong>%1</c_strong> hat der Aufgabe <hyperlink>%2</hyperlink> <c_strong>%3</c_strong> als Beobachter entfernt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.param("%3", user.getNameData())
						.build();
			}
			else {
				messageText = UIText.textDE("<c_strong>%1</c_strong> wurde der Aufgabe <hyperlink>%2</hyperlink> als Beobachter entfernt.")
						.param("%1", user.getNameData())
						.param("%2", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				DataFormatContext dataFormatContext = entry.getKey().getDataFormatContext();

				HyperlinkContent taskNodeHref = new HyperlinkContent(
						this.taskNode.getNameData(),
						this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
				);

				PhraseTokenizer tokenizer = new PhraseTokenizer(
						DisplayDataFormatContextManager.toDisplayString(messageText, dataFormatContext),
						new HyperlinkContent[]{ taskNodeHref }
				);

				entry.getValue().add(tokenizer.createParagraphBlock());
			}
		}
	}

	/**
	 * Adds one sentence per language saying that the state changed. The old and new states
	 * themselves appear in addStateChangeMediaBlocks.
	 */
	private void notifyStateChanged() {

		UIText translationText;

		if(this.isUserDependend()) {
			translationText = UIText.textDE("<c_strong>%1</c_strong> hat den Status der Aufgabe <hyperlink>%2</hyperlink> geändert.")
					.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
					.param("%2", this.taskNode.getNameData())
					.build();
		}
		else {
			translationText = UIText.textDE("Der Status der Aufgabe <hyperlink>%1</hyperlink> wurde geändert.")
					.param("%1", this.taskNode.getNameData())
					.build();
		}

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

			UITranslationService translationService = entry.getKey();

			HyperlinkContent taskNodeHref = new HyperlinkContent(
					this.taskNode.getNameData(),
					this.createTaskNodeUrl().toMediaDocumentHyperlink().getHref()
			);

			DataFormatContext dataFormatContext = translationService.getDataFormatContext();

			PhraseTokenizer tokenizer = new PhraseTokenizer(
					DisplayDataFormatContextManager.toDisplayString(translationText, dataFormatContext),
					new HyperlinkContent[]{ taskNodeHref }
			);

			entry.getValue().add(tokenizer.createParagraphBlock());
		}
	}


	/**
	 * Handles each non-empty change set in turn: it empties every language list, adds a personal
	 * sentence, the summary and the description, then mails only that set. All these mails share
	 * one subject, "Aufgabe" followed by the quoted task name.
	 */
	private void sendAllNotifications() {

		// Clearing first removes the subjects set during doSend. Only languages present in the
		// message map get a subject.
		this.subjectTranslations.clear();

		UIText subject = UIText.textDE("Aufgabe '%1'")
				.param("%1", this.taskNode.getNameData())
				.build();

		for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet())
			this.subjectTranslations.put(entry.getKey(), subject);

		// textMap is reused by the four blocks below. Each block overwrites every language key
		// before taskNodeAdded reads it, so no text from an earlier set remains.
		Map<UITranslationService, Text> textMap = new HashMap<>();

		if(!this.newAssignedUsers.isEmpty()) {

			UIText text;
			if(this.isUserDependend()) {
				text = UIText.textDE("<c_strong>%1</c_strong> hat Sie der Aufgabe <hyperlink>%2</hyperlink> als neuen Bearbeiter hinzugefügt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.build();
			}
			else {
				text = UIText.textDE("Sie wurden der Aufgabe <hyperlink>%1</hyperlink> als neuen Bearbeiter hinzugefügt.")
						.param("%1", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				DataFormatContext dataFormatContext = entry.getKey().getDataFormatContext();
				// The first block puts in new lists, while the later blocks clear the existing
				// ones. Either way taskNodeAdded starts from empty lists.
				this.messageContentTranslations.put(entry.getKey(), new ArrayList<>());

				// translate gives this language's text through its display format context;
				// taskNodeAdded then tokenizes that text.
				textMap.put(entry.getKey(), text.translate(DisplayDataFormatContextManager.getDisplayDataFormatContext(dataFormatContext)));
			}

			this.taskNodeAdded(textMap);

			// Only this set is mailed, and sendToUsers may remove the session user from it.
			this.sendToUsers(this.newAssignedUsers);
		}

		if(!this.removedAssignedUsers.isEmpty()) {

			UIText text;

			if(this.isUserDependend()) {
				text = UIText.textDE("<c_strong>%1</c_strong> hat Sie der Aufgabe <hyperlink>%2</hyperlink> als Bearbeiter entfernt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.build();
			}
			else {
				text = UIText.textDE("Sie wurden der Aufgabe <hyperlink>%1</hyperlink> als Bearbeiter entfernt.")
						.param("%1", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				UITranslationService translationService = entry.getKey();
				DataFormatContext dataFormatContext = translationService.getDataFormatContext();

				// Clearing is possible here because sendToUsers has already copied the previous
				// set's blocks into the queued documents; the lists themselves are not kept.
				entry.getValue().clear();

				textMap.put(
						translationService,
						text.translate(DisplayDataFormatContextManager.getDisplayDataFormatContext(dataFormatContext))
				);
			}

			this.taskNodeAdded(textMap);

			this.sendToUsers(this.removedAssignedUsers);
		}

		if(!this.newWatchers.isEmpty()) {

			UIText text;

			if(this.isUserDependend()) {
				text = UIText.textDE("<c_strong>%1</c_strong> hat Sie der Aufgabe <hyperlink>%2</hyperlink> als neuen Beobachter hinzugefügt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.build();
			}
			else {
				text = UIText.textDE("Sie wurden der Aufgabe <hyperlink>%1</hyperlink> als neuen Beobachter hinzugefügt.")
						.param("%1", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				UITranslationService translationService = entry.getKey();
				DataFormatContext dataFormatContext = translationService.getDataFormatContext();

				entry.getValue().clear();

				textMap.put(
						translationService,
						text.translate(DisplayDataFormatContextManager.getDisplayDataFormatContext(dataFormatContext))
				);
			}

			this.taskNodeAdded(textMap);

			this.sendToUsers(this.newWatchers);
		}

		if(!this.removedWatchers.isEmpty()) {

			UIText text;

			if(this.isUserDependend()) {
				text = UIText.textDE("<c_strong>%1</c_strong> hat Sie der Aufgabe <hyperlink>%2</hyperlink> als Beobachter entfernt.")
						.param("%1", SessionManager.currentSession().getSessionUser().getUserName())
						.param("%2", this.taskNode.getNameData())
						.build();
			}
			else {
				text = UIText.textDE("Sie wurden der Aufgabe <hyperlink>%1</hyperlink> als Beobachter entfernt.")
						.param("%1", this.taskNode.getNameData())
						.build();
			}

			for(Map.Entry<UITranslationService, List<MediaBlock>> entry : this.messageContentTranslations.entrySet()) {

				UITranslationService translationService = entry.getKey();
				DataFormatContext dataFormatContext = translationService.getDataFormatContext();

				entry.getValue().clear();

				textMap.put(
						translationService,
						text.translate(DisplayDataFormatContextManager.getDisplayDataFormatContext(dataFormatContext))
				);
			}

			this.taskNodeAdded(textMap);

			this.sendToUsers(this.removedWatchers);
		}
	}

	/**
	 * Internal link to the task, with the current database's model key in the "db" parameter. It
	 * needs a current transaction, and each call builds a new URL.
	 */
	private InternalURL createTaskNodeUrl() {
		InternalURL currentTaskUrl = InternalURL.create(taskNode.getObjectID());
		currentTaskUrl.put("db", Transaction.current().getIMDB().getDatabase().getModelKey().toString());
		return currentTaskUrl;
	}


	/**
	 * Queue of mails for one database access, sent together by run when the scheduled runner
	 * executes.
	 */
	private static final class SendMailPostDatabaseAccess extends ScheduledSingleMAPostDatabaseAccessRunner {
		private static final String RUNNER_NAME = "SendMailPostDatabaseAccess";

		/**
		 * addMail fills this list while changes are processed, and run reads it.
		 */
		private final List<MailContent> pendingMails = new ArrayList<>();

		/**
		 * Looks up the runner registered under RUNNER_NAME on the current database access,
		 * creating and registering one if there is none. This way every sender in that access adds
		 * to one shared queue.
		 */
		private static SendMailPostDatabaseAccess getInstance() {

			SendMailPostDatabaseAccess scheduledPostDatabaseAccessRunner = (SendMailPostDatabaseAccess)DatabaseAccess.current().getScheduledPostDatabaseAccessRunner(RUNNER_NAME);
			if(scheduledPostDatabaseAccessRunner == null) {
				scheduledPostDatabaseAccessRunner = new SendMailPostDatabaseAccess();
				DatabaseAccess.current().addScheduledPostDatabaseAccessRunner(RUNNER_NAME, scheduledPostDatabaseAccessRunner);
			}
			return scheduledPostDatabaseAccessRunner;
		}


		private SendMailPostDatabaseAccess() {
			super(RUNNER_NAME, true);
		}


		@Override
		public void run() {

			// Failures are keyed by MailContent, which keeps Object's identity equality, so every
			// failed mail is its own entry.
			WMap<MailContent, Exception> failures = WMap.of();

			// Each mail is tried on its own, and only MessagingException and IOException are
			// caught. Any other exception leaves the loop, and the mails after it are not tried.
			for(MailContent m : pendingMails) {
				try {
					// Each mail is sent with the format context stored for it and a new model file
					// provider.
					MediaDocumentMessageService.sendMail(m.message, null, m.context, new SarahModelFileProvider());
				} catch (MessagingException | IOException e) {
					failures.inject(m, e);
				}
			}

			if(failures.isEmpty()) {
				Logger.info("TaskNodeMailSender", UITextBlock.textGlobal("Successfully sent %1 e-mails.").param("%1", this.pendingMails.size()).build());
			} else {
				// Worked example: with 5 queued and 2 failed, the warning reports 3 of 5 sent and
				// 2 failed. One exception per distinct message is then logged as fatal.
				Logger.warning(UITextBlock.textGlobal(
						"TaskNodeMailSender: Successfully sent %1 of %2 e-mails. %3 failed.")
						.param("%1", this.pendingMails.size() - failures.count())
						.param("%2", this.pendingMails.size())
						.param("%3", failures.count())
						.build());
				// log one exception per distinct failure message
				failures.groupBy(entry -> ((Exception) entry.value()).getMessage(), RMap.Entry::value).forEach(
						e -> Logger.fatal((Throwable) ((WList) e.value()).first())
				);
			}
		}

		/**
		 * Only records the message and its context; nothing is sent until run.
		 */
		private void addMail(MediaDocumentMessage message, DataFormatContext dataFormatContext) {
			this.pendingMails.add(new MailContent(message, dataFormatContext));
		}


		/**
		 * Pairs a queued message with the recipient's format context, which run passes to the mail
		 * service.
		 */
		private static final class MailContent {
			private final MediaDocumentMessage message;
			private final DataFormatContext context;

			private MailContent(MediaDocumentMessage message, DataFormatContext context) {
				this.message = message;
				this.context = context;
			}
		}
	}
}

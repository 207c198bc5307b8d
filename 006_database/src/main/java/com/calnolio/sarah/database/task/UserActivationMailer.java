/*
 * Sends activation mails to users whose initial lock is ending, once at midnight for every loaded
 * base database and once whenever a base database finishes loading, but only while the mail
 * account is activated. Each pass runs a read access that collects the matching users, then
 * registers a post-access runner on that same access. The runner mails each user a new password
 * and unblocks them, or blocks them permanently if sending fails.
 */
package com.calnolio.sarah.database.task;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.ScheduledSingleMAPostDatabaseAccessRunner;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserAuthentication;
import com.calnolio.user.shared.misc.UserKeys;

import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;
import ln.imdb.txn.Transaction;

/**
 * A task that sends activation mails to {@link User}s which are locked
 * initially.
 */
public class UserActivationMailer implements DailyInternalTask.DailyTaskListener {
  /**
   * Users whose initial lock ends within this period from now get activated.
   */
  private static final Time activationDelay = Time.valueOf(24, 0, 0);

  /**
   * Subject used for every mail the runner sends.
   */
  public static final UIText ACTIVATION_MAIL_SUBJECT = UserKeys.ACTIVATION_MAIL_SUBJECT;
  public static final UIText CHANGE_PASSWORD_MAIL_SUBJECT = UIText.DE("Kennwort zurückgesetzt");
    
  /**
   * Databases that are not yet loaded are skipped here; they are handled by runBaseIMDBLoadedTask
   * once loading ends.
   */
  @Override
  public void runMidnightTask() {
    if (ServerConfig.getInstance().getMailAccountConfig().isActivated()) {
      IMDBManager.instance().getAllBaseIMDBs().forEach(b -> {
        if (b.getStateManager().isLoaded()) {
          activateIfNecessary(b);
        }
      });
    }
  }

  /**
   * Unlike the midnight pass, the loaded state is not checked here, since the given database has
   * just finished loading.
   */
  @Override
  public void runBaseIMDBLoadedTask(ModuleIMDB imdb) {
    if (ServerConfig.getInstance().getMailAccountConfig().isActivated()) {
      activateIfNecessary(imdb);
    }
  }

  /**
   * True only if all four checks pass. Example: a lock lasting until tomorrow 10:00, checked today
   * at 12:00, gives now plus 24 hours equal to tomorrow 12:00, which is after 10:00, so the user
   * qualifies. Locks that have already ended also qualify. UTC.FIRST marks an unset date.
   */
  private boolean needsActivation(User u) {
    UTC activationDate = UserMetaDataService.get().getInitiallyLockedUntil(u.getObjectID());

    return u.getMailRecipient() != null
        && !u.getAuthenticationDelegate().isActivationMailSent() // no activation mail was sent by now
        && !activationDate.equals(UTC.FIRST) // and activation date is set
        && UTC.now().add(activationDelay).isAfter(activationDate); // and the date is the same or starts tomorrow
  }

  /**
   * Nothing is sent inside the read access itself; sending and unblocking are deferred to
   * ActivationMailRunner.
   */
  private void activateIfNecessary(ModuleIMDB imdb) {
    //do not run while transactions are running
    if (IMDBManager.instance().isBlocked() || Transaction.containsTransaction()) {
      // The pass is dropped without logging; users are only picked up again on a later midnight or
      // load event.
      return;
    }
    try {
      imdb.getDatabaseAccessExecutor().execute(SarahReadAccess.createSarahReadAccess("-",
                                                                                     "activateUsersIfNecessary",
                                                                                     () -> {
                                                                                       // Copies every user into a list and keeps those that
                                                                                       // needsActivation accepts, all while inside the read
                                                                                       // access.
                                                                                       List<User> usersToNotify = IteratorUtil.buildList(ModelRoot.current().getUserModel().getUserIterator())
                                                                                           .stream()
                                                                                           .filter(this::needsActivation)
                                                                                           .collect(Collectors.toList());
                                                                                       try {
                                                                                         // An empty result registers no runner, so nothing is
                                                                                         // sent.
                                                                                         if (!usersToNotify.isEmpty()) {
                                                                                           DatabaseAccess.current().addScheduledPostDatabaseAccessRunner("UserActivationMailer",
                                                                                                                                                         new ActivationMailRunner(
                                                                                                                                                             usersToNotify));
                                                                                         }
                                                                                       } catch (Exception e) {
                                                                                         throw e;
                                                                                       }
                                                                                     }));
    } catch (DatabaseException | TimeoutException | DatabaseAccessException e) {
      // Only these three database exception types are caught and logged; any other exception
      // propagates to the caller.
      Logger.fatal(Text.safeValueOf("Unable to send activation mails for " + imdb), e);
    }
  }

  /**
   * Runs after the read access that created it and processes the users collected there.
   */
  private static class ActivationMailRunner extends ScheduledSingleMAPostDatabaseAccessRunner  {

    final List<User> users;
    
    private ActivationMailRunner(List<User> users) {
      super("Activate Users and send activation mails",false);
      this.users = users;
    }

    @Override
    public void run() {
      // Each user is handled separately, so a failure for one user does not stop mails to the
      // rest.
      for (User user : users) {
        UserAuthentication authentication = user.getAuthenticationDelegate();
        try {
          try {
            // The second argument is the number of hours from the model's password security,
            // passed along with the new password and mail.
            authentication.generateNewPasswordAndSendMail(ACTIVATION_MAIL_SUBJECT, ModelRoot.current().getUserModel().getPasswordSecurity().getAcceptLoginDataInHours());
            ChangeEventService.get().create(user, 1067, new ChangeEventParameter[0]); // log when mail has actually been sent
            // The two-factor secret is renewed only for users with an authenticator, and only
            // after the mail succeeded.
            if (authentication.usesAuthenticator()) {
              authentication.renewTwoFactorAuthenticationSecret();
            }
          } catch (IllegalUserActionException e) {
            throw passThrough(e);
          }
          // Reached only when every step above succeeded for this user.
          user.unblock();
        } catch (IllegalUserActionException e) {
          Logger.fatal(Text.safeValueOf("Unable to send activation mail to '" + user.getContactDetailsDelegate().getEMail() + "' (" + user.getName().stringValue() + ") please activate manually!"), e);
          // On failure the user is blocked permanently, with the reason text formatted using the
          // data format context.
          user.blockPermanently(UIText.DE("Fehler beim automatischen Aktivieren").format(BaseLocaleManager.getDataFormatContext()).stringValue());
        }
      }
    }

    /**
     * Returns the given exception unchanged, so the inner rethrow is handled by the outer catch.
     */
    private static IllegalUserActionException passThrough(IllegalUserActionException e) {
      return e;
    }
  }

}

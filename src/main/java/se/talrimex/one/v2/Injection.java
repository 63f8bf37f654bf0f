/*
 * A static factory that connects interfaces to their concrete implementations. Most providers
 * build a new object on every call. The use case handler, the authentication service and the rest
 * client come from getInstance calls instead. Several providers reuse each other: both
 * repositories that talk to the network are built on provideRestClient, and the four group number
 * tasks take the result of provideGroupnumbersRepository. Context-dependent objects get
 * GlobalState.getContext(), except providerResponseRepository, which takes its context from the
 * caller.
 */
package se.talrimex.one.v2;

import android.content.Context;

import se.talrimex.one.GlobalState;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.data.GroupnumberRepository;
import se.talrimex.one.common.data.PhonebookRepository;
import se.talrimex.one.common.data.ResponseRepository;
import se.talrimex.one.common.data.UserRepository;
import se.talrimex.one.common.data.repository.AppStateRepository;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.common.data.rest.RestClient;
import se.talrimex.one.common.data.rest.TelenorLoggingInterceptor;
import se.talrimex.one.common.numberpresentation.domain.usecase.PhoneNumberLookupTask;
import se.talrimex.one.v2.connectid.AuthenticationServiceImpl;
import se.talrimex.one.v2.data.impl.AppStateRepositoryImpl;
import se.talrimex.one.v2.data.impl.PhonebookRepositoryImpl;
import se.talrimex.one.v2.data.impl.RemoteRepositoryImpl;
import se.talrimex.one.v2.data.impl.ResponseRepositoryImpl;
import se.talrimex.one.v2.data.impl.TaskRepositoryImpl;
import se.talrimex.one.v2.data.impl.UserRepositoryImpl;
import se.talrimex.one.v2.data.rest.RestClientImpl;
import se.talrimex.one.v2.groupnumber.domain.usecase.GetGroupnumberTask;
import se.talrimex.one.v2.groupnumber.domain.usecase.GetGroupnumbersLiteTask;
import se.talrimex.one.v2.groupnumber.domain.usecase.LoginGroupnumberTask;
import se.talrimex.one.v2.groupnumber.domain.usecase.LogoutGroupnumberTask;

public class Injection {

   public static UseCaseHandler provideUseCaseHandler() {
      return UseCaseHandler.getInstance();
   }

   public static RemoteRepository provideRemoteRepository () {
      return new RemoteRepositoryImpl(provideRestClient());
   }

   public static TaskRepository provideTaskRepository() {
      return new TaskRepositoryImpl();
   }

   public static AuthenticationService provideAuthenticationService() {
      return AuthenticationServiceImpl.getInstance(GlobalState.getContext());
   }

   public static AppStateRepository provideAppStateRepository() {
      return new AppStateRepositoryImpl(GlobalState.getContext());
   }

   public static GetGroupnumbersLiteTask provideGetGroupnumbersLiteTask() {
      return new GetGroupnumbersLiteTask(provideGroupnumbersRepository());
   }

   public static GetGroupnumberTask provideGetGroupnumberTask() {
      return new GetGroupnumberTask(provideGroupnumbersRepository());
   }

   public static LoginGroupnumberTask provideLoginGroupnumberTask() {
      return new LoginGroupnumberTask(provideGroupnumbersRepository());
   }

   public static LogoutGroupnumberTask provideLogoutGroupnumberTask() {
      return new LogoutGroupnumberTask(provideGroupnumbersRepository());
   }

   public static GroupnumberRepository provideGroupnumbersRepository() {
      // Returns null, so each group number task built above receives a null repository.
      return null;
   }

   public static UserRepository provideUserRepository() {
      return new UserRepositoryImpl();
   }

   public static ResponseRepository providerResponseRepository(Context context) {
      return new ResponseRepositoryImpl(context);
   }

   public static PhonebookRepository providePhonebookRepository() {
      return new PhonebookRepositoryImpl(provideRestClient());
   }

   public static RestClient provideRestClient() {
      // A new logging interceptor and a new response repository are built on every call and passed
      // to getInstance.
      return RestClientImpl.getInstance(new TelenorLoggingInterceptor(providerResponseRepository(GlobalState.getContext())));
   }

   public static PhoneNumberLookupTask providePhoneNumberLookupTask() {
      return new PhoneNumberLookupTask(providePhonebookRepository());
   }
}

package se.talrimex.one.common.connectid.usecase;

import java.util.ArrayList;
import java.util.List;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.model.Label;
import se.talrimex.one.common.connectid.model.LabelException;
import se.talrimex.one.common.connectid.model.LabelException156;
import se.talrimex.one.common.connectid.model.Labelable;
import se.talrimex.one.common.connectid.model.LabelableMSISDN;
import se.talrimex.one.common.connectid.model.Labeler;
import se.talrimex.one.common.data.model.BaseInfoData;
import se.talrimex.one.common.data.model.Individual;
import se.talrimex.one.common.data.model.MobileSubscription;
import se.talrimex.one.common.data.model.SubscriptionData;
import se.talrimex.one.common.data.model.UserDetailData;
import se.talrimex.one.common.data.repository.RemoteRepository;
import se.talrimex.one.common.data.rest.RestResponse;
import se.talrimex.one.common.util.ErrorUtils;

/**
 * Returns a List of Labeled MSISDNs
 */
public class GetLabeledMsisdnListTask
        extends UseCase<GetLabeledMsisdnListTask.RequestValues, GetLabeledMsisdnListTask.ResponseValue> {

    private final RemoteRepository remoteRepository;

    public GetLabeledMsisdnListTask(RemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // Get all MSISDNs that the user has access to. Default to empty list so it is possible
        // that the user access to no MSISDNs
        List<Labelable> msisdnList = new ArrayList<>();

        // Create a list of labeler. New labelers can be created by implementing the Labeler
        // interface and adding a new instance of it to the labelers list here.
        List<Labeler> labelers = new ArrayList<>();
        labelers.add(new OneCustomerLabeler(remoteRepository, requestValues.signedInData));
        labelers.add(new UserOfSubscriptionLabeler(remoteRepository, requestValues.signedInData));
        labelers.add(new SubscriptionClassCLabeler(remoteRepository, requestValues.signedInData));

        // Loop through all labelers and label all MSISDNs.
        try {
            for (Labeler labeler : labelers) {
                msisdnList = labeler.label(msisdnList);
            }
        } catch (LabelException e) {
            // A "no MSISDN" scenario (error code 156) is not an error but still requires special
            // handling. Handle it by returning an empty MSISDN list.
            if (e instanceof LabelException156) {
                getUseCaseCallback().onSuccess(new ResponseValue(new ArrayList<Labelable>()));
                return;
            }

            // Any other labeling failure is returned as an error.
            getUseCaseCallback().onSuccess(new ResponseValue(e.getError()));
            return;
        }

        getUseCaseCallback().onSuccess(new ResponseValue(msisdnList));
    }

    private static class OneCustomerLabeler implements Labeler {

        private final RemoteRepository remoteRepository;
        private final AuthenticationService.SignedInData signedInData;

        public OneCustomerLabeler(RemoteRepository remoteRepository, AuthenticationService.SignedInData signedInData) {
            this.remoteRepository = remoteRepository;
            this.signedInData = signedInData;
        }

        @Override
        public List<Labelable> label(List<Labelable> labelables) throws LabelException {
            // To find out if a MSISDN belongs to a ONE customer the MSISDN is collected from
            // GetUserDetails. For this reason this Labeler isn't using the labelables list.
            RestResponse<UserDetailData> userDetailDataResp = remoteRepository.getUserDetailData(signedInData.getAccessToken(), signedInData.getJwt());

            // Get MSISDN list, it can be an empty list
            List<UserDetailData.MSISDN> msisdnsResp;
            if (!userDetailDataResp.isSuccessful()) {
                // Error code 156 means that the MSISDN list is empty. In some scenarios this needs
                // to be handled like a success, for this reason a special subclass of
                // LabelException is thrown.
                if (ErrorUtils.isApiErrorCode156(userDetailDataResp.getError())) {
                    throw new LabelException156(userDetailDataResp.getError());
                // Error 157 is handled by defaulting to an empty list.
                } else if (ErrorUtils.isApiErrorCode157(userDetailDataResp.getError())) {
                    msisdnsResp = new ArrayList<>();
                } else {
                    throw new LabelException(userDetailDataResp.getError());
                }
            } else {
                msisdnsResp = userDetailDataResp.getResponse().getMsisdns();
            }

            // Set the one customer label on all this MSISDNs
            for (UserDetailData.MSISDN msisdn : msisdnsResp) {
                LabelableMSISDN labeableMsisdn = new LabelableMSISDN(msisdn);
                if (!labelables.contains(labeableMsisdn)) {
                    labelables.add(labeableMsisdn);
                }
                Labelable labelable = labelables.get(labelables.indexOf(labeableMsisdn));
                labelable.addLabel(Label.ONE_CUSTOMER);
            }
            return labelables;
        }
    }

    private static class UserOfSubscriptionLabeler implements Labeler {

        private final RemoteRepository remoteRepository;
        private final AuthenticationService.SignedInData signedInData;

        public UserOfSubscriptionLabeler(RemoteRepository remoteRepository, AuthenticationService.SignedInData signedInData) {
            this.remoteRepository = remoteRepository;
            this.signedInData = signedInData;
        }

        @Override
        public List<Labelable> label(List<Labelable> labelables) throws LabelException {
            // BaseInfoData contains data on the users subscriptions. The IAMID which is required to
            // fetch BaseInfoData is found on the Individual object for the current subscriber.
            RestResponse<Individual> individualResp = remoteRepository.getIndividual(signedInData.getAccessToken(), signedInData.getJwt(), signedInData.getSubject());
            if (!individualResp.isSuccessful()) {
                throw new LabelException(individualResp.getError());
            }

            // Fetch the BaseInfoData
            RestResponse<BaseInfoData> baseInfoDataResp = remoteRepository.getBaseInfoData(signedInData.getAccessToken(), signedInData.getJwt(),
                    Integer.toString(individualResp.getResponse().getIamId()));
            if (!baseInfoDataResp.isSuccessful()) {
                throw new LabelException(baseInfoDataResp.getError());
            }

            // Loop through all subscriptions and add labels. If an MSISDN is found in the
            // BaseInfoData response but not in the labelables list it is added to the list, so
            // the MSISDNs from GetUserDetails and GetBaseInfoData are combined.
            for (MobileSubscription mobileSuscription : baseInfoDataResp.getResponse().getMobileSubscriptions()) {
                LabelableMSISDN labeableMsisdn = new LabelableMSISDN(mobileSuscription);
                if (!labelables.contains(labeableMsisdn)) {
                    labelables.add(labeableMsisdn);
                }

                Labelable labelable = labelables.get(labelables.indexOf(labeableMsisdn));
                labelable.addLabel(mobileSuscription.isUserOfSubscription() ? Label.USER_OF_SUBSCRIPTION : null);
                labelable.addLabel(mobileSuscription.isCorporateSubscription() ? Label.CORPORATE : null);
            }

            return labelables;
        }
    }

    private static class SubscriptionClassCLabeler implements Labeler {

        private final RemoteRepository remoteRepository;
        private final AuthenticationService.SignedInData signedInData;

        public SubscriptionClassCLabeler(RemoteRepository remoteRepository, AuthenticationService.SignedInData signedInData) {
            this.remoteRepository = remoteRepository;
            this.signedInData = signedInData;
        }

        @Override
        public List<Labelable> label(List<Labelable> labelables) throws LabelException {

            // Loop through list and adds the subscription class C label on all MSISDNs which has it.
            for (Labelable labelable : labelables) {
                // Fetch the subscription data
                RestResponse<SubscriptionData> subscriptionDataResp = remoteRepository.getSubscriptionData(signedInData.getAccessToken(), signedInData.getJwt(),
                        ((LabelableMSISDN)labelable).getMsisdn().getMsisdn());

                // Treat any error as error since the return data is unexpected.
                if (!subscriptionDataResp.isSuccessful()) {
                    throw new LabelException(subscriptionDataResp.getError());
                }

                if (isSubscriptionClassC(subscriptionDataResp.getResponse())) {
                    labelable.addLabel(Label.SUBSCRIPTION_CLASS_C);
                }
            }

            return labelables;
        }

        private boolean isSubscriptionClassC(SubscriptionData subscriptionData) {
            if (subscriptionData != null
                    && subscriptionData.getMobilePostpaidSpecific() != null
                    && subscriptionData.getMobilePostpaidSpecific().getSubscriptionClass() != null) {
                return subscriptionData.getMobilePostpaidSpecific().getSubscriptionClass().equalsIgnoreCase("c");
            } else {
                return false;
            }
        }
    }

    /* Request Values */

    public static final class RequestValues implements UseCase.RequestValues {

        final AuthenticationService.SignedInData signedInData;

        public RequestValues(AuthenticationService.SignedInData signedInData) {
            this.signedInData = signedInData;
        }
    }

    /* Response Values */

    public static final class ResponseValue implements UseCase.ResponseValue {

        private List<Labelable> msisdns;
        private RestResponse.Error error;

        public ResponseValue(List<Labelable> msisdns) {
            this.msisdns = msisdns;
        }

        public ResponseValue(RestResponse.Error error) {
            this.error = error;
        }

        public boolean isSuccessful() {
            return msisdns != null;
        }

        public List<Labelable> getMsisdns() {
            return msisdns;
        }

        public RestResponse.Error getError() {
            return error;
        }
    }
}

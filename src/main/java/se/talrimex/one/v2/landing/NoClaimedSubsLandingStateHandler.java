/*
 * Handles a signed-in user with no labeled subscriptions. If the sign-in JWT passes validateJwt,
 * an exist check runs for the signed-in phone number, and a successful result opens the automatic
 * intro. A failed check or an invalid token both lead to the manual claim start.
 */
package se.talrimex.one.v2.landing;

import se.talrimex.one.common.UseCase;
import se.talrimex.one.common.UseCaseHandler;
import se.talrimex.one.common.connectid.AuthenticationService;
import se.talrimex.one.common.connectid.usecase.GetExistTask;
import se.talrimex.one.common.data.repository.TaskRepository;
import se.talrimex.one.jwt.Claim;
import se.talrimex.one.jwt.DecodeException;
import se.talrimex.one.jwt.JWT;
import se.talrimex.one.v3.ConnectIdBaseRouter;

/**
 * This state handler handles following cases
 * 1. claimed(s) => NO
 */
public class NoClaimedSubsLandingStateHandler extends LandingStateHandler {

    private final AuthenticationService.SignedInData signedInData;
    private final UseCaseHandler useCaseHandler;
    private final TaskRepository taskRepository;
    private final ConnectIdBaseRouter router;

    public NoClaimedSubsLandingStateHandler(AuthenticationService.SignedInData signedInData, UseCaseHandler useCaseHandler, TaskRepository taskRepository, ConnectIdBaseRouter router) {
        this.signedInData = signedInData;
        this.useCaseHandler = useCaseHandler;
        this.taskRepository = taskRepository;
        this.router = router;
    }

    @Override
    public void handleState() {
        // Validation happens locally first, so the exist request is never sent for a token that
        // fails it.
        if (validateJwt(signedInData.getJwt())) {
            useCaseHandler.execute(taskRepository.getExistTask(),
                    new GetExistTask.RequestValues(signedInData, signedInData.getPhoneNumber()),
                    new UseCase.UseCaseCallback<GetExistTask.ResponseValue>() {
                        @Override
                        public void onSuccess(GetExistTask.ResponseValue response) {
                            // An unsuccessful response is treated the same as an invalid token.
                            if (response.isSuccessful()) {
                                router.gotoAutoIntroActivity();
                            } else {
                                router.gotoManualClaimStartActivity();
                            }
                        }
                    });
        } else {
            router.gotoManualClaimStartActivity();
        }
    }

    /**
     * Validate the JWT make sure the session is fully authenticated
     */
    private boolean validateJwt(String jwtString) {
        JWT jwt;
        try {
            // An undecodable token returns false rather than throwing.
            jwt = new JWT(jwtString);
        } catch (DecodeException e) {
            return false;
        }

        Claim tdAu = jwt.getClaim("td_au");
        Claim phoneNumber = jwt.getClaim("phone_number");
        // td_au and phone_number must both be present, non-empty and equal; for example, equal
        // non-empty values pass, while a missing phone_number claim fails.
        if (tdAu.isNull() || phoneNumber.isNull() || tdAu.asString().isEmpty() || phoneNumber.asString().isEmpty() || !tdAu.asString().equals(phoneNumber.asString())) {
            return false;
        }
        Claim verifiedPhoneNumber = jwt.getClaim("phone_number_verified");
        if (verifiedPhoneNumber.isNull() || !verifiedPhoneNumber.asBoolean()) {
            return false;
        }
        Claim amr = jwt.getClaim("amr");
        if (amr.isNull()) {
            return false;
        }
        boolean otp = false;
        try {
            // Passes only if the amr array contains the exact string OTP, so ["pwd", "OTP"] passes
            // and ["pwd"] fails; an amr value that can't be read as a string array returns false.
            for (String method : amr.asArray(String.class)) {
                if (method.equals("OTP")) {
                    otp = true;
                    break;
                }
            }
        } catch (DecodeException e) {
            return false;
        }

        return otp;
    }
}

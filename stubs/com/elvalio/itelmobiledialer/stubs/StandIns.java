/*
 * The stand-ins of the hosts the app talks to, run as one process for the start: the VoIP server, the
 * top-up billing service, the sign-up service and the picture server, each on a free loopback port.
 * It prints their addresses ("voip PORT", "topup PORT", "signup PORT", "pictures URL"), gives an
 * account that sign-up creates to the VoIP and picture servers, and plays the phone network's SMS
 * gateway: a line "pin NUMBER" on its input is answered "pin NUMBER PIN" with the PIN the sign-up
 * service sent that number. It ends when its input closes.
 */
package com.elvalio.itelmobiledialer.stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class StandIns {

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        VoipServerStub voip = new VoipServerStub();
        TopUpServiceStub topUp = TopUpServiceStub.start(0);
        SignupServiceStub signup = SignupServiceStub.start(0);
        PictureServerStub pictures = new PictureServerStub();
        signup.setAccountListener((user, password) -> {
            voip.addAccount(user, password);
            pictures.addAccount(user, password);
        });
        System.out.println("voip " + voip.port());
        System.out.println("topup " + topUp.getPort());
        System.out.println("signup " + signup.getPort());
        System.out.println("pictures " + pictures.baseUrl());
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith("pin ")) {
                String number = line.substring(4);
                System.out.println("pin " + number + " " + signup.pinFor(number));
                System.out.flush();
            }
        }
        voip.close();
        topUp.stop();
        signup.stop();
        pictures.close();
    }
}

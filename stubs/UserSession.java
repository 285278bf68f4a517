/**
 * Stand-in for the portal's sign-in service, which is not part of this project: nobody is ever
 * signed in, so there are no session parts and the portal menu reads "Unregistered".
 */
final class UserSession {
	static String[] getParts() {
		return null;
	}
}

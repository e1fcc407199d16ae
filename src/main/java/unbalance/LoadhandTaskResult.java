/*
 * Carries a loaded hand from LoadHandTask to the UI; null means loading failed.
 */
package unbalance;

public class LoadhandTaskResult { 
	HandTesData m_hand_data; 
	public LoadhandTaskResult(){
		m_hand_data = null;
	} 
}

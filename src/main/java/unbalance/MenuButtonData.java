/*
 * Holds one menu button's normal and pressed image IDs, its position, size and shindan number, all
 * set once by the constructor; only the shindan number has a getter.
 */
package unbalance;

public class MenuButtonData
{
	
	int m_img_resid;
	int m_img_on_resid;

	//	X	Y	W	H	IMG ONIMG 鑑定No
	int m_x;
	int m_y;
	int m_w;
	int m_h;
	
	int m_shindan_no;

	public MenuButtonData (int  img_resid ,int img_on_resid,int x,int y,int w,int h,int shindan_no)
	{
		m_img_resid    = img_resid;
		m_img_on_resid = img_on_resid;

		m_x = x;
		m_y = y;
		m_w = w;
		m_h = h;

		m_shindan_no = shindan_no;
	};

	public int getShindanNo()
	{
		return m_shindan_no;
	}

}

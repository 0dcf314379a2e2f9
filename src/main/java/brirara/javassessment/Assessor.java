/*
 * Builds the introspector, intercessor and tester from the given paths, then refreshes the
 * introspector and tester on request.
 */
package brirara.javassessment;

public abstract class Assessor extends brirara.Assessor
{
	protected Introspector introspector;
	protected Intercessor intercessor;
	protected Tester tester;
	
	@Override
	protected void loadPaths(String[] projectPaths, String[] testCasesPaths, String[] solutionPaths)
	{
		this.introspector = new Introspector(projectPaths);
		this.intercessor = new Intercessor(projectPaths, solutionPaths);
		this.tester = new Tester(projectPaths, testCasesPaths);
	}
	
	/**
	 * Needs loadPaths to have run first, since the fields start null; the intercessor is not
	 * refreshed.
	 */
	@Override
	protected void refresh()
	{
		introspector.refresh();
		tester.refresh();
	}
}

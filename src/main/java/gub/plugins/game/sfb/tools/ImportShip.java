/*
 * Walks the system boxes of an imported ship one at a time, first its base list and then each
 * refit's list, and copies each refit box into the shared AbbrevSSD with a position taken from a
 * matching box already defined there. nextBoxInternal advances the cursor (importIndex within
 * importRefitIndex) and nextBox decides per box whether it can be merged automatically, in which
 * case it loops on to the next box, or must be handed back to the caller. The SSD's selected refit
 * is shared state that both methods switch back and forth, and nextBox leaves it on the current
 * import refit. reset must be called before the first nextBox, because the starting indexes of -1
 * are not a valid position.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.AbbrevSSD;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;
import java.util.List;

public class ImportShip
    {
	private AbbrevSSDDefinitionTool tool;
	private SSD originalSSD;
	private SSD.SystemBoxSummary[] fullBoxes;
	private List<SSD.SystemBoxSummaryRefitInfo> fullRefits;
	private SSD.SystemBoxSummary[] importBoxes;
	private SSD.SystemBoxSummary currentBox;
	private List<SSD.SystemBoxSummaryRefitInfo> importRefits;
	/**
	 * Index into the list currently walked; nextBoxInternal increments it before reading, so after
	 * reset the box at 0 counts as already current.
	 */
	private int importIndex = -1;
	/**
	 * 0 means the base importBoxes; 1 to importRefits.size() pick a refit list through the 1-based
	 * getImportRefitInfo; a value past the size means the walk is finished.
	 */
	private int importRefitIndex = -1;
	
	private boolean refitBox; 
		
    public ImportShip(AbbrevSSDDefinitionTool tool)
    {
	   this.tool = tool;
    }

	public SSD.SystemBoxSummary[] getImportBoxes()
    {
    	return importBoxes;
    }

	public void setImportBoxes(SSD.SystemBoxSummary[] importBoxes)
    {
    	this.importBoxes = importBoxes;
    }

	public List<SSD.SystemBoxSummaryRefitInfo> getImportRefits()
    {
    	return importRefits;
    }

	public void setImportRefits(List<SSD.SystemBoxSummaryRefitInfo> importRefits)
    {
    	this.importRefits = importRefits;
    }

	public int getImportIndex()
    {
    	return importIndex;
    }

	public void setImportIndex(int importIndex)
    {
    	this.importIndex = importIndex;
    }

	public int getImportRefitIndex()
    {
    	return importRefitIndex;
    }

	public void setImportRefitIndex(int importRefitIndex)
    {
    	this.importRefitIndex = importRefitIndex;
    }

	public SSD.SystemBoxSummary getCurrentBox()
    {
    	return currentBox;
    }

	/**
	 * Refit numbers are 1-based here, so refit 1 is list element 0; anything below 1, including
	 * the base layer 0, yields null.
	 */
	public SSD.SystemBoxSummaryRefitInfo getImportRefitInfo(int refit)
    {
		if (refit < 1)
		{
			return null;
		}
	    return getImportRefits().get(refit-1);
    }
	
	public SSD.SystemBoxSummaryRefitInfo getFullRefitInfo(int refit)
    {
		if (refit < 1)
		{
			return null;
		}
	    return getFullRefits().get(refit-1);
    }
	
	/**
	 * Returns the next box that still needs the caller's attention, or null when all lists are
	 * done. Base boxes come back untouched; refit boxes that can be matched to existing SSD boxes
	 * are added to the current refit layer here and skipped, so one call may consume several
	 * boxes.
	 */
	public SSD.SystemBoxSummary nextBox()
	{
		SSD.SystemBoxSummary nextBox = null;
		boolean needToProcess = true;
		AbbrevSSD ssd = (AbbrevSSD)tool.def.getSSD();		
		while (needToProcess)
		{
			nextBox = nextBoxInternal();
			// Base-layer boxes and the end of the walk bypass all merging.
			if (getImportRefitIndex()==0 || nextBox == null)
			{
				return nextBox;
			}
			// For kind 26 the base-layer box with the same designation is copied into the refit
			// layer with the counts added, e.g. base 10 plus refit 3 gives a box of 13 with max
			// 13; with no base match the box goes back to the caller.
			if (nextBox.getKind() == 26) // shield boxes
			{
				ssd.setSelectedRefit((short)0);
				SSD.Box[] boxes = ssd.findBoxByDesignation(26,nextBox.getDesignation()); 
				if (boxes==null || boxes.length==0)
				{
					ssd.setSelectedRefit((short)getImportRefitIndex());
					return nextBox;
				}
				// tool.def.getSSD() is the same object as ssd, so this switches ssd back to the
				// import refit before the clone is added to that layer.
				tool.def.getSSD().setSelectedRefit((short)getImportRefitIndex());
				AbbrevSSD.Box shieldBox = (AbbrevSSD.Box)boxes[0].clone();
				shieldBox.setNumOfBoxes(nextBox.getNumOfBoxes()+shieldBox.getNumOfBoxes());
				shieldBox.setMaxNumOfBoxes(shieldBox.getNumOfBoxes());
				tool.def.getSSD().addBox(shieldBox);
			}
			else if (nextBox.getKind() == 52)
			{
				// Kind 52 is never merged and always goes to the caller.
				return nextBox;
			}
			else if (nextBox.getKind() == 99) // DEG boxes
			{
				ssd.setSelectedRefit((short)0);
				SSD.Box[] boxes = ssd.findBoxByDesignation(99,nextBox.getDesignation()); 
				if (boxes==null || boxes.length==0)
				{
					ssd.setSelectedRefit((short)getImportRefitIndex());
					return nextBox;
				}
				tool.def.getSSD().setSelectedRefit((short)getImportRefitIndex());
				AbbrevSSD.Box degBox = (AbbrevSSD.Box)boxes[0].clone();
				degBox.setNumOfBoxes(nextBox.getNumOfBoxes()+degBox.getNumOfBoxes());
				degBox.setMaxNumOfBoxes(degBox.getNumOfBoxes());
				tool.def.getSSD().addBox(degBox);
			}
			else
			{
				// Kind 215 summary boxes: each one is matched by x and y against the original SSD
				// to learn its real kind and designation, and that box then loses one position in
				// the import refit.
				if (nextBox.getKind() == 215)
				{
					for(SSD.Box aprBox : nextBox.getSummaryBoxes())
                    {
						SSD.Box realBox = null;
						for(SSD.Box box : getOriginalSSD().getBoxes())
                        {
							if (aprBox.getX() == box.getX() && aprBox.getY() == box.getY())
							{
								realBox = box;
								break;
							}							
                        }
						if (realBox != null)
						{
							ssd.setSelectedRefit((short)getImportRefitIndex());
							// If the refit layer already holds the box, its designation and one
							// count are removed; when the count reaches 0 it is kept as a single
							// box turned into kind 215.
							AbbrevSSD.Box[] boxes = ssd.findBoxWithDesignation(realBox.getKind(),realBox.getDesignation()); 
							if (boxes != null && boxes.length > 0)
							{
								for (AbbrevSSD.Box box : boxes)
                                {
									box.removeDesignation(realBox.getDesignation());
									box.setNumOfBoxes(box.getNumOfBoxes()-1);
									box.setMaxNumOfBoxes(box.getNumOfBoxes());
									if (box.getNumOfBoxes() == 0)
									{
										box.setNumOfBoxes(1);
										box.setKind(215);
									}
                                }
								
							}
							else
							{
								// Otherwise the base-layer box is copied into the refit layer with
								// one box fewer.
								ssd.setSelectedRefit((short)0);
								boxes = ssd.findBoxWithDesignation(realBox.getKind(),realBox.getDesignation()); 
								if (boxes != null && boxes.length != 0)
								{
									ssd.setSelectedRefit((short)getImportRefitIndex());
	    							AbbrevSSD.Box newBox = (AbbrevSSD.Box)boxes[0].clone();
	    							newBox.setNumOfBoxes(boxes[0].getNumOfBoxes()-1);
	    							newBox.setMaxNumOfBoxes(newBox.getNumOfBoxes());
			    					ssd.addBox(newBox);
								}			
							}							
						}						
                    }
				}
				else
				{
					// Four searches by sameBoxes in fixed order: base import boxes, base full
					// boxes, then earlier import refits and earlier full refits (1 up to the
					// current refit minus one); the first hit wins and foundRefit records its
					// layer, 0 for the base lists.
					SSD.SystemBoxSummary found = null;
					int foundRefit = 0;
					for (SSD.SystemBoxSummary box : importBoxes)
					{
						if (box.sameBoxes(nextBox.getSummaryBoxes()))
						{
							found = box;
							break;
						}
					}
					if (found == null && getFullBoxes() != null)
					{
						for (SSD.SystemBoxSummary box : getFullBoxes())
						{
							if (box.sameBoxes(nextBox.getSummaryBoxes()))
							{
								found = box;
								break;
							}
						}
					}
					if (found == null)
					{
						for (int refit=1;refit < getImportRefitIndex(); refit++)
						{
							SSD.SystemBoxSummary[] summBoxes = getImportRefitInfo(refit).getBoxes();
							for (SSD.SystemBoxSummary box : summBoxes)
							{
								if (box.sameBoxes(nextBox.getSummaryBoxes()))
								{
									found = box;
									foundRefit = refit;
									break;
								}
							}
							if (found != null)
							{
								break;
							}
						}
					}
					if (found == null && getFullRefits() != null)
					{
						for (int refit=1;refit < getImportRefitIndex(); refit++)
						{
							SSD.SystemBoxSummary[] summBoxes = getFullRefitInfo(refit).getBoxes();
							for (SSD.SystemBoxSummary box : summBoxes)
							{
								if (box.sameBoxes(nextBox.getSummaryBoxes()))
								{
									found = box;
									foundRefit = refit;
									break;
								}
							}
							if (found != null)
							{
								break;
							}
						}
					}
					// A match supplies only geometry, hits and section from the matching SSD box
					// in the found layer; count, firing arc, kind and designations come from
					// nextBox, and the loop goes on to the next box.
					if (found != null)
					{
						System.out.println("ImportData: found = "+found.getLabel() + " refit = " +foundRefit);
						ssd.setSelectedRefit((short)foundRefit);
						// Searches with the found box's kind but nextBox's designations.
						AbbrevSSD.Box[] boxes = ssd.findBoxByDesignation(found.getKind(),nextBox.getDesignations()); 
						if (boxes != null && boxes.length > 0)
						{
							System.out.println("ImportData: position box found = "+boxes[0].getX()+","+boxes[0].getY());
							ssd.setSelectedRefit((short)getImportRefitIndex());
							AbbrevSSD.Box box = ssd.addBox(boxes[0].getX(),boxes[0].getY(),boxes[0].getWidth(),boxes[0].getHeight(),nextBox.getNumOfBoxes(),null,nextBox.getFiringArc(),nextBox.getKind(),boxes[0].getPossibleHits(),boxes[0].getSection());
							box.setDesignations(nextBox.getDesignations());
						}
						ssd.setSelectedRefit((short)getImportRefitIndex());
						needToProcess = true;
					}
					else
					{
						// Second pass with like() over the same four sources; a hit here adds a
						// box whose count is the sum of both summaries, e.g. 2 plus 4 gives 6, and
						// whose designations are both lists joined.
						found = null;
						foundRefit = 0;
						for (SSD.SystemBoxSummary box : importBoxes)
						{
							if (box.like(nextBox))
							{
								found = box;
								break;
							}
						}
						if (found == null && getFullBoxes() != null)
						{
							for (SSD.SystemBoxSummary box : getFullBoxes())
							{
								if (box.like(nextBox))
								{
									found = box;
									break;
								}
							}
						}
						if (found == null)
						{
							for (int refit=1;refit < getImportRefitIndex(); refit++)
							{
								SSD.SystemBoxSummary[] summBoxes = getImportRefitInfo(refit).getBoxes();
								for (SSD.SystemBoxSummary box : summBoxes)
								{
									if (box.like(nextBox))
									{
										found = box;
										foundRefit = refit;
										break;
									}
								}
								if (found != null)
								{
									break;
								}
							}
						}
						if (found == null && getFullRefits() != null)
						{
							for (int refit=1;refit < getImportRefitIndex(); refit++)
							{
								SSD.SystemBoxSummary[] summBoxes = getFullRefitInfo(refit).getBoxes();
								for (SSD.SystemBoxSummary box : summBoxes)
								{
									if (box.like(nextBox))
									{
										found = box;
										foundRefit = refit;
										break;
									}
								}
								if (found != null)
								{
									break;
								}
							}
						}
						if (found != null)
						{
							ssd.setSelectedRefit((short)foundRefit);
							AbbrevSSD.Box[] boxes = ssd.findBoxByDesignation(found.getKind(),found.getDesignations()); 
							if (boxes != null && boxes.length > 0)
							{
								System.out.println("ImportData: position box found = "+boxes[0].getX()+","+boxes[0].getY());
								ssd.setSelectedRefit((short)getImportRefitIndex());
								AbbrevSSD.Box box = ssd.addBox(boxes[0].getX(),boxes[0].getY(),boxes[0].getWidth(),boxes[0].getHeight(),nextBox.getNumOfBoxes()+found.getNumOfBoxes(),null,nextBox.getFiringArc(),nextBox.getKind(),boxes[0].getPossibleHits(),boxes[0].getSection());
								List<String> allDesigs = new ArrayList<String>();
								if (found.getDesignations() != null)
								{
									allDesigs.addAll(found.getDesignations());
								}
								if (nextBox.getDesignations() != null)
								{
									allDesigs.addAll(nextBox.getDesignations());
								}
								box.setDesignations(allDesigs);
							}
							ssd.setSelectedRefit((short)getImportRefitIndex());
							needToProcess = true;
						}
						else
						{
							// Last pass with hasBoxes, base lists only. A hit copies the
							// base-layer box into the refit with nextBox's designations and count
							// taken away, e.g. 6 minus 2 leaves 4, and nextBox still goes back to
							// the caller.
							found = null;
							foundRefit = 0;
							for (SSD.SystemBoxSummary box : importBoxes)
							{
								if (box.hasBoxes(nextBox.getSummaryBoxes()))
								{
									found = box;
									break;
								}
							}
							if (found == null && getFullBoxes() != null)
							{
								for (SSD.SystemBoxSummary box : getFullBoxes())
								{
									if (box.hasBoxes(nextBox.getSummaryBoxes()))
									{
										found = box;
										break;
									}
								}
							}
							
							if (found != null)
							{
								ssd.setSelectedRefit((short)0);
								AbbrevSSD.Box[] boxes = ssd.findBoxByDesignation(found.getKind(),found.getDesignations()); 
								if (boxes != null && boxes.length > 0)
								{
									AbbrevSSD.Box newBox = (AbbrevSSD.Box)boxes[0].clone();
									if (nextBox.getDesignations() != null && nextBox.getDesignations().size() > 0)
									{
										for (String desig : nextBox.getDesignations())
		                                {
											newBox.removeDesignation(desig);
		                                }
									}
									newBox.setNumOfBoxes(newBox.getNumOfBoxes()-nextBox.getNumOfBoxes());
									newBox.setMaxNumOfBoxes(newBox.getNumOfBoxes());
									ssd.setSelectedRefit((short)getImportRefitIndex());
									ssd.addBox(newBox);
									needToProcess = false;
								}
								ssd.setSelectedRefit((short)getImportRefitIndex());
								needToProcess = false;
							}
							else
							{
								needToProcess = false;
							}
						}
					}
				}
			}
		}

		// Leaves the SSD on the import refit whatever branch ended the loop.
		ssd.setSelectedRefit((short)getImportRefitIndex());
	    return nextBox;
	}
	/**
	 * Advances the cursor one step, moving from the base list to refit 1 and then from each refit
	 * to the next when a list runs out, and skipping refit lists that are empty. Example with 3
	 * base boxes and one refit of 2: after reset the calls return base[1], base[2], refit1[0],
	 * refit1[1], then null.
	 */
	protected SSD.SystemBoxSummary nextBoxInternal()
    {
		
		SSD.SystemBoxSummary next = null;
		
		if (!moreBoxes())
		{
			return null;
		}
		
		SSD.SystemBoxSummary[] boxesCheck = null;
		// Repeats while the chosen list has nothing at importIndex, which steps over empty refit
		// lists.
		do
		{
			importIndex++;
			if (getImportRefitIndex() == 0)
			{
				boxesCheck = importBoxes;
				if (importIndex >= importBoxes.length)
				{
					// On moving into refit 1 the index restarts at 0 and that element is returned,
					// unlike reset, which treats element 0 as current.
					setImportRefitIndex(1);
					setImportIndex(0);
					if (getImportRefitIndex() > getImportRefits().size())
					{
						boxesCheck = null;
					}
					else
					{
						boxesCheck = getImportRefitInfo(getImportRefitIndex()).getBoxes();
					}
				}
			}
			else
			{
				SSD.SystemBoxSummary[] boxes = getImportRefitInfo(getImportRefitIndex()).getBoxes();
				// In the refit branch the switch to the next refit happens before the size check,
				// so the refit number may run one past the list and end the walk.
				if (importIndex >= boxes.length)
				{
					setImportRefitIndex(getImportRefitIndex()+1);
					setImportIndex(0);
				}
				if (getImportRefitIndex() > getImportRefits().size())
				{
					boxesCheck = null;
				}
				else
				{
					boxesCheck = getImportRefitInfo(getImportRefitIndex()).getBoxes();
				}
			}
			if (!moreBoxes())
			{
				return null;
			}
		}
		while (boxesCheck == null || importIndex >= boxesCheck.length);
		
		// For refit boxes the SSD is switched to that refit so later lookups and additions go to
		// its layer.
		if (getImportRefitIndex() == 0)
		{
			next = importBoxes[importIndex];
			setRefitBox(false);
		}
		else
		{
			SSD.SystemBoxSummary[] boxes = getImportRefitInfo(getImportRefitIndex()).getBoxes();
			next = boxes[importIndex];
			setRefitBox(true);
			tool.def.getSSD().setSelectedRefit((short)getImportRefitIndex());
		}
		
		setCurrentBox(next);
		return next;
	}
	/**
	 * True while the refit number has not passed the number of import refits.
	 */
	public boolean moreBoxes()
	{
		return getImportRefitIndex() <= getImportRefits().size();
	}
	/**
	 * importBoxes must be non-empty, since element 0 becomes the current box.
	 */
	public void reset()
	{
		importIndex = 0;
		importRefitIndex = 0;
		setCurrentBox(importBoxes[importIndex]);
		setRefitBox(false);
		tool.def.getSSD().setSelectedRefit((short)0);
	}	
	public void setCurrentBox(SSD.SystemBoxSummary currentBox)
	{
		this.currentBox = currentBox;
	}
	public boolean isRefitBox()
    {
    	return refitBox;
    }
	public void setRefitBox(boolean refitBox)
    {
    	this.refitBox = refitBox;
    }
	public SSD getOriginalSSD()
    {
    	return originalSSD;
    }
	public void setOriginalSSD(SSD originalSSD)
    {
    	this.originalSSD = originalSSD;
    }
	public SSD.SystemBoxSummary[] getFullBoxes()
    {
    	return fullBoxes;
    }
	public void setFullBoxes(SSD.SystemBoxSummary[] fullBoxes)
    {
    	this.fullBoxes = fullBoxes;
    }
	public List<SSD.SystemBoxSummaryRefitInfo> getFullRefits()
    {
    	return fullRefits;
    }
	public void setFullRefits(List<SSD.SystemBoxSummaryRefitInfo> fullRefits)
    {
    	this.fullRefits = fullRefits;
    }
  }
